/*
 * Gets chat signatures from the app's own server. Each request sorts the peer ids, joins them into
 * a conv_sign URL on the CloudInit host, and fetches it with the constructor's UtilVolley. The
 * JSON answer becomes a Map, whose signature, nonce and timestamp fill an SDK Signature along with
 * the sorted ids. createSignature throws SignatureException when no timestamp comes back, while
 * createConversationSignature returns null on any failure.
 */
package com.avoscloud.leanchatconversation;

import android.util.Log;

import com.avos.avoscloud.Signature;
import com.avoscloud.leanchatconversation.util.CloudInit;
import com.avoscloud.leanchatlib.controller.SignatureFactory;
import com.dalrirel.network.UtilVolley;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 云端聊天列表签名
 */
public class CloudSignFactory extends SignatureFactory {
    /**
     * Used only by sign for the blocking GET, and set once in the constructor.
     */
    private UtilVolley mUtilVolley;

    public CloudSignFactory(UtilVolley mUtilVolley){
      this.mUtilVolley = mUtilVolley;

    }

    @Override
    public Signature createSignature(String peerId, List<String> watchIds) throws SignatureException {
        // Orders ids by integer value so the id list sent for signing is sorted; two ids that are
        // not both integers are compared as text.
        Collections.sort(watchIds, new Comparator<String>() {
            @Override
            public int compare(String lhs, String rhs) {
                try {
                    // For example "12" against "3" compares 12 with 3, so "3" sorts first even
                    // though "12" is smaller as text.
                    return Integer.compare(Integer.parseInt(lhs), Integer.parseInt(rhs));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return lhs.compareTo(rhs);
            }

        });
        // A session signature has no conversation or action, so both go empty: ids [3, 12] give
        // conv_id=&target_ids=3:12&action_name=.
        Object result = genConversationUrl("", watchIds, "");
        Signature signature = new Signature();

        if (result instanceof Map) {
            Map serverSignature = (Map) result;
            // An answer without a timestamp (an error, or the empty map of a failed request) signs
            // nothing: the SDK is told so and fails the open.
            if (serverSignature.get("timestamp") == null) {
                throw new SignatureException("no signature: " + result);
            }
            signature.setSignature((String) serverSignature.get("signature"));
            // The timestamp may come back as a number or a string, so it is read through
            // toString().
            signature.setTimestamp(Long.parseLong(serverSignature.get("timestamp").toString()));
            signature.setNonce((String) serverSignature.get("nonce"));

            //关联Id
              signature.setSignedPeerIds(watchIds);

            Log.d("Sign", signature.getSignedPeerIds().toString());
        }

        return signature;
    }

    @Override
    public Signature createGroupSignature(String groupId, String peerId, List<String> targetPeerIds, String action) {
        return super.createGroupSignature(groupId, peerId, targetPeerIds, action);
    }

    /**
     * 计算 conversion签名
     */
    @Override
    public Signature createConversationSignature(String convId, String peerId, List<String> targetPeerIds, String action) {
        Log.d("聊天列表签名", "diaoyong..");
        try {
            // Same ordering as in createSignature, so both signing paths send ids in the same
            // order.
            Collections.sort(targetPeerIds, new Comparator<String>() {
                @Override
                public int compare(String lhs, String rhs) {
                    try {
                        return Integer.compare(Integer.parseInt(lhs), Integer.parseInt(rhs));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return lhs.compareTo(rhs);
                }
            });
            Object result = genConversationUrl(convId, targetPeerIds, action);
            Log.d("ConvSignature.签名", " result:" + result);
            // There is no timestamp check on this path: a missing timestamp makes toString() throw
            // NullPointerException, which the catch below turns into null.
            if (result instanceof Map) {
                Map serverSignature = (Map) result;
                Signature signature = new Signature();
                signature.setSignature((String) serverSignature.get("signature"));
                signature.setTimestamp(Long.parseLong(serverSignature.get("timestamp").toString()));
                signature.setNonce((String) serverSignature.get("nonce"));
                signature.setSignedPeerIds(targetPeerIds);
                return signature;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * 请求到签名
     */
    public Object sign(String url) {
        JSONObject result;
        Map<String, Object> maps = null;
        try {
            // The GET runs synchronously on the calling thread, and the answer is read as one JSON
            // object.
            result = mUtilVolley.syncGet(url,null);

            // Each top-level key is copied with the value JSONObject.get gives, so numbers stay
            // numbers, which is why callers parse the timestamp through toString().
            Iterator iterator = result.keys();
            maps = new HashMap<>();
            while (iterator.hasNext()) {
                Object key = iterator.next();
                maps.put((String) key, result.get((String) key));
            }
            Log.d("签名", " result:" + result);
        } catch (JSONException e) {
            // A JSON error yields an empty Map, with no timestamp for the callers.
            maps = new HashMap<>();
            e.printStackTrace();
        }
        return maps;
    }

    /**
     * 生成签名链接
     */
    private Object genConversationUrl(String convId, List<String> targetPeerIds, String action) {
        // Ids are joined with ':' and the trailing colon is cut, so ["3", "12"] gives "3:12:" and
        // then "3:12".
        String ids = "";
        for (String id : targetPeerIds) {
            ids += id + ":";
        }
        // For an empty list the cut is skipped, since it would ask for substring(0, -1);
        // target_ids stays empty.
        if (targetPeerIds.size() > 0) {
            ids = ids.substring(0, ids.length() - 1);
        }

        String url = String.format(CloudInit.getHost()+"api/conv_sign?conv_id=%s&target_ids=%s&action_name=%s", convId, ids, action);
        return sign(url);
    }
}
