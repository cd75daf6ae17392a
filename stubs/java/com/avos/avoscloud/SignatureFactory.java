// Stand-in for the LeanCloud SDK over an in-process IM server: what AVIMClient asks for a signature on open.
package com.avos.avoscloud;

import java.util.List;

public interface SignatureFactory {
    /** Called off the main thread with a mutable list; may block, may return null; a SignatureException fails the open. */
    Signature createSignature(String peerId, List<String> watchIds) throws SignatureException;

    /** A signature the factory could not get. */
    class SignatureException extends AVException {
        public SignatureException(String message) {
            super(message);
        }
    }
}
