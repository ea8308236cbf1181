/*
 * Holds a kno and a collectionagency as plain properties. Unlike the other request classes here,
 * it does not implement KvmSerializable, so ksoap2 cannot serialize it through that interface.
 */
package com.tcs.djb.mr.model.soap;

public class PaymentValidationRequest {
	private String kno;
	
	private String collectionagency;
	
	public String getCollectionagency() {
		return collectionagency;
	}

	public String getKno() {
		return kno;
	}
	
	public void setCollectionagency(String collectionagency) {
		this.collectionagency = collectionagency;
	}

	public void setKno(String kno) {
		this.kno = kno;
	}

}
