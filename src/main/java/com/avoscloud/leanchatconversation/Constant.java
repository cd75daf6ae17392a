/*
 * Holds shared constants: a page size of 10 and three record field names for created time, updated
 * time and object id.
 */
package com.avoscloud.leanchatconversation;

/**
 * 常量类
 */
public class Constant {

    public static final int PAGE_SIZE = 10;

    public static final String CREATED_AT = "createdAt";

    public static final String UPDATED_AT = "updatedAt";

    public static final String OBJECT_ID = "objectId";

}
