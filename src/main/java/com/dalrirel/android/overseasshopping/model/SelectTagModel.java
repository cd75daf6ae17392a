/*
 * Fetches the recommended tags with a GET to api/settings/recommended_tags, passing no params and
 * SelectTag as the response class.
 */
package com.dalrirel.android.overseasshopping.model;

import com.dalrirel.android.overseasshopping.mvp.model.SelectTag;
import com.dalrirel.android.overseasshopping.util.AppConfig;
import com.dalrirel.interfaces.IModelResponse;

public class SelectTagModel extends Model {
    public void getTags(final IModelResponse<SelectTag> modelResponse) {
        get(AppConfig.getHost() + "api/settings/recommended_tags",null,modelResponse,SelectTag.class);
    }
}
