package com.evdetra.api;

/**
 * Holds the status of the reader.
 */
class ReaderStatus {

	/**
	 * A plain data holder: package-private fields set directly, without any checks.
	 */
	int stateValue;

	int offsetX;

	int offsetY;

	short modeShort;

	short flagsShort;

	int width;

	int height;

	int depth;

	int lengthValue;

	int countValue;

	int extraValue;
}
