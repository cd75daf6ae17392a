// Stand-in for the LeanCloud SDK over an in-process IM server: a message whose content is its
// @AVIMMessageField fields as JSON, with the @AVIMMessageType number under "_lctype".
package com.avos.avoscloud.im.v2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AVIMTypedMessage extends AVIMMessage {
    // Set only on a received message whose type no class is registered for.
    private int messageType;

    public int getMessageType() {
        if (messageType != 0) {
            return messageType;
        }
        for (Class<?> k = getClass(); k != null; k = k.getSuperclass()) {
            AVIMMessageType type = k.getAnnotation(AVIMMessageType.class);
            if (type != null) {
                return type.type();
            }
        }
        return 0;
    }

    void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    @Override
    public String getContent() {
        JSONObject json = new JSONObject();
        try {
            json.put("_lctype", getMessageType());
            for (Field f : fields()) {
                Object value = f.get(this);
                if (value != null) {
                    json.put(f.getAnnotation(AVIMMessageField.class).name(), toJson(value));
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("cannot serialise " + getClass().getName(), e);
        }
        return json.toString();
    }

    /** Fills the annotated fields found in the JSON; content that is not JSON leaves them as they are. */
    @Override
    public void setContent(String content) {
        JSONObject json;
        try {
            json = new JSONObject(content);
        } catch (Exception e) {
            return;
        }
        for (Field f : fields()) {
            String name = f.getAnnotation(AVIMMessageField.class).name();
            try {
                if (json.has(name)) {
                    set(f, json.get(name));
                }
            } catch (Exception e) {
                // a value of another type than the field's is left out
            }
        }
    }

    private List<Field> fields() {
        List<Field> fields = new ArrayList<Field>();
        for (Class<?> k = getClass(); k != AVIMMessage.class; k = k.getSuperclass()) {
            for (Field f : k.getDeclaredFields()) {
                if (f.isAnnotationPresent(AVIMMessageField.class)) {
                    f.setAccessible(true);
                    fields.add(f);
                }
            }
        }
        return fields;
    }

    private void set(Field f, Object value) throws Exception {
        Class<?> t = f.getType();
        if (value == JSONObject.NULL) {
            if (!t.isPrimitive()) {
                f.set(this, null);
            }
        } else if (t == int.class || t == Integer.class) {
            f.set(this, ((Number) value).intValue());
        } else if (t == long.class || t == Long.class) {
            f.set(this, ((Number) value).longValue());
        } else if (t == double.class || t == Double.class) {
            f.set(this, ((Number) value).doubleValue());
        } else if (t == String.class) {
            f.set(this, String.valueOf(value));
        } else if (value instanceof JSONObject && t.isAssignableFrom(HashMap.class)
                || value instanceof JSONArray && t.isAssignableFrom(ArrayList.class)) {
            f.set(this, fromJson(value));
        } else {
            f.set(this, value);
        }
    }

    private static Object toJson(Object value) throws JSONException {
        if (value == null) {
            return JSONObject.NULL;
        }
        if (value instanceof Map) {
            JSONObject json = new JSONObject();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                json.put(String.valueOf(e.getKey()), toJson(e.getValue()));
            }
            return json;
        }
        if (value instanceof Collection) {
            JSONArray array = new JSONArray();
            for (Object item : (Collection<?>) value) {
                array.put(toJson(item));
            }
            return array;
        }
        return value;
    }

    // Keeps every value's JSON type: the string "12" stays a String.
    private static Object fromJson(Object value) throws JSONException {
        if (value instanceof JSONObject) {
            JSONObject json = (JSONObject) value;
            Map<String, Object> map = new HashMap<String, Object>();
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, fromJson(json.get(key)));
            }
            return map;
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<Object>();
            for (int i = 0; i < array.length(); i++) {
                list.add(fromJson(array.get(i)));
            }
            return list;
        }
        return value == JSONObject.NULL ? null : value;
    }
}
