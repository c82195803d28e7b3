package cn.garravan.valririo.checkout.discount4;

import java.math.BigDecimal;
import java.util.Random;

/**
 * 货币工具类
 */
public class MoneyUtil {
	//保留小数位
	public static int DEFAULT_SCALE = 12;
	public static BigDecimal ONE_HUNDRED = new BigDecimal(100);
	
	private static final Random random = new Random();

	/**
	 * 返回一个距离0最近的金额
	 * @param	BigDecimal	money	金额
	 * @return	BigDecimal
	 */
	public static BigDecimal toMoney(BigDecimal money){
		// Null becomes 0 instead of throwing. A tie rounds away from zero, so 2.345 becomes 2.35
		// and -2.345 becomes -2.35.
		if(money==null)return BigDecimal.ZERO;
		return money.setScale(2,BigDecimal.ROUND_HALF_UP);
	}


	/**
	 * 判断两个金额是否相同
	 * @param	BigDecimal	a	金额
	 * @param	BigDecimal	b	金额
	 * @return	boolean
	 */
	public static boolean isSameAmount(BigDecimal a, BigDecimal b) {
		if(a==null&&b==null)return true;
		if(a==null){return b==null;}
		if(b==null){return a==null;}
		// The comparison goes through double, so scale is ignored: 1.0 and 1.00 count as the same,
		// unlike BigDecimal.equals. Digits beyond double precision are lost before comparing.
		return isEqualDouble(a.doubleValue(),b.doubleValue());
	}
	
	/**
	 * 判断ID是否相等
	 * @param	Long	a	id
	 * @param	Long	b	id
	 * @return	boolean
	 */
	public static boolean isSameId(Long a, Long b) {
		if(a==null&&b==null)return true;
		if(a==null){return b==null;}
		if(b==null){return a==null;}
		return isEqualLong(a.longValue(),b.longValue());
	}

	/**
	 * 输出一个金额的字符串文本(小数位取0或最少)
	 * @param	BigDecimal	price	金额
	 * @return	String	
	 */
	public static String toPlainText(BigDecimal price) {
		// Trailing zeros are removed and no exponent is used. For example, 10.00 gives "10" and
		// 1E+3 gives "1000".
		return price.stripTrailingZeros().toPlainString();
	}
	
	public static long newBatchUid(){
		//当下毫秒值 * 1000000 + 随机数(0~999998)
		return System.currentTimeMillis()*1000000L+random.nextInt(999999);
	}


	/**
	 * 获取指定数字的精度(小数点保留多少位)
	 * @param	BigDecimal	value	数值
	 * @return int
	 */
	public static int scaleOf(BigDecimal value) {
			
		return value.scale();
	}
	
	/**
	 * 将给定的数字转换成指定的精度(远离0方向进位)
	 * 
 	 * @param	BigDecimal	value	数值
	 * @param int scale	精度
	 * @return	BigDecimal
	 */
	public static BigDecimal withScale(BigDecimal value, int scale) {
		// Rounds away from zero. For example, 1.231 at scale 2 becomes 1.24, and -1.231 becomes
		// -1.24.
		return value.setScale(scale, BigDecimal.ROUND_UP);
	}
	
	/**
	 * 返回一个距离0最近的产品销售数量
	 * @param	BigDecimal	quantity	产品数量
	 * @return	BigDecimal
	 */
	public static BigDecimal toQuantityScale(BigDecimal quantity) {
		// Quantities keep 6 decimals, with ties rounded away from zero.
		return quantity.setScale(6,BigDecimal.ROUND_HALF_UP);
	}
	
	/**
	 * 返回一个距离0最近的价格
	 * @param	BigDecimal	price	价格
	 * @return	BigDecimal
	 */
	public static BigDecimal toPrice(BigDecimal price) {
		return price.setScale(2,BigDecimal.ROUND_HALF_UP);
	}
	

	
	/**
	 * 返回一个距离0最近的折扣率缩放
	 * @param	BigDecimal	rate	折扣率
	 * @return	BigDecimal	折扣率缩放
	 */
	public static BigDecimal toRateScale(BigDecimal rate) {
		return rate.setScale(8,BigDecimal.ROUND_HALF_UP);
	}
	/**
	 * 返回一个距离0最近的金额
	 * @param	BigDecimal	amount	金额
	 * @return	BigDecimal	金额
	 */
	public static BigDecimal toAmount(BigDecimal amount) {
		return amount.setScale(2,BigDecimal.ROUND_HALF_UP);
	}
	


 private static boolean isEqualDouble(double d1, double d2) {
		if (d1 == d2) {
			return true;
		}

		return false;
	}

	 private static boolean isEqualLong(long a, long b) {
			if (a == b) {
				return true;
			}

			return false;
		}

	 public static boolean equals(int angleFrom, int angleTo) {
		 if (angleFrom == angleTo) {
				return true;
			}

			return false;
	}

}
