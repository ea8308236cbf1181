package com.evdetra.api;

/**
 * Holds information about the current key.
 */
class KeyInfo {

	/**
	 * A plain data holder: package-private fields set directly, without any checks.
	 */
	byte typeByte;

	byte keyByte;

	int indexValue;

	int sizeValue;

	int limitValue;
}
