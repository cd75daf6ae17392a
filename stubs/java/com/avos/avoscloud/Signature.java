// Stand-in for the LeanCloud SDK over an in-process IM server: a signature made by a SignatureFactory.
package com.avos.avoscloud;

import java.util.List;

public class Signature {
    private String signature;
    private long timestamp;
    private String nonce;
    private List<String> signedPeerIds;

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setNonce(String nonce) {
        this.nonce = nonce;
    }

    public List<String> getSignedPeerIds() {
        return signedPeerIds;
    }

    public void setSignedPeerIds(List<String> signedPeerIds) {
        this.signedPeerIds = signedPeerIds;
    }
}
