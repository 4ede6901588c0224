package com.albetec.travel.callback;

/**
 * 请求提供者：URL/POST 参数/请求方式的三件套，主要为 BaseListFragment 准备请求数据
 */
public interface RequestProvider {

    /**
     * 根据页面类型设置不同url
     */
    String getUrl(int pageType);

    /**
     * 根据页面类型设置不同url的参数,如果URL很固定就在这里输入参数，如果不是就在{@link #getUrl(int)}方法里面输入参数
     * 注意：不要在这里输入分页的参数，如果是post请求并且有分页，需要在{@link #getUrl(int)}方法里面输入分页参数
     * eg: json={"deptId":1,"deviceTypeId":2}";
     */
    String getPostParams(int pageType);

    /**
     * 设置请求的方式是post还是get，默认是get
     *
     * @return 方法为小写post、get...
     */
    String getRequestMethod(int pageType);
}
