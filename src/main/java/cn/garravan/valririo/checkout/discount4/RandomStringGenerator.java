/*
 * Builds strings of a requested length, drawing each character at random from a given alphabet
 * with equal weight per alphabet position, so a repeated character is drawn more often.
 */
package cn.garravan.valririo.checkout.discount4;

import java.util.Random;

public class RandomStringGenerator {
	private final Random random = new Random();
	private char[] alphabet ;
	
	public RandomStringGenerator(String alphabet) {
		this.alphabet = new char[alphabet.length()];
		for(int i = 0;i<alphabet.length();i++){
			this.alphabet[i] = alphabet.charAt(i);
		}
	}

	public String randomString(int len) {
		char[] result = new char[len];
		for(int i = 0;i<result.length;i++){
			// An empty alphabet makes nextInt throw IllegalArgumentException.
			result[i] = alphabet[random.nextInt(alphabet.length)];
		}
		return new String(result);
	}


}
