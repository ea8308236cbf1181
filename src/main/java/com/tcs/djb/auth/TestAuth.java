/*
 * Console check that prints today's date stamp and then a bill-generation key built from
 * one-letter inputs.
 */
package com.tcs.djb.auth;

public class TestAuth {
	public static void main(String arg[]){
		Auth auth = new AuthGenerator();
		String lDjbDateFormat = auth.getDjbDateFormat(); 
		System.out.println(""+lDjbDateFormat);
		
		String uuidVal = "u";
		String rmsId = "v";
		String u_key = "p";
		String metaData = "a";
		String mrd = "b";
		String cycle = "m";
		String signature = "s";
		// Arguments follow the interface order, though the key hashes rmsId before signature.
		String keyForBillGeneration = auth.getKeyForBillGeneration(uuidVal, u_key, metaData, mrd, cycle, signature, rmsId);
		System.out.println(""+keyForBillGeneration);
	}
}
