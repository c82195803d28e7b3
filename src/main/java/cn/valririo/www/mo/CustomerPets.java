package cn.valririo.www.mo;

import java.io.Serializable;

/**
 * A member's pets, kept on the selling data. No caller reads a field of it.
 */
public class CustomerPets implements Serializable {
}
