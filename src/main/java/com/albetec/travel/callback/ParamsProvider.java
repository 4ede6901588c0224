package com.albetec.travel.callback;

/**
 * 参数提供者：为列表接口补充查询参数。
 */
public interface ParamsProvider {

    /**
     * 因为创建Fragment的时候参数已经是固定，无法再添加新参数，可以通过这个回调来添加参数，
     * 注意：返回的字符串要符合参数格式，如果只添加一个参数，返回"&参数名=参数值" 例如：&id=1    //效果：..../page?type=2&id=1<br>
     * 如果添加多个参数，返回"&参数名=参数值" + "&参数名=参数值"<br>
     * 注意"&"符号
     */
    String getExtraParams(int pageType);
}
