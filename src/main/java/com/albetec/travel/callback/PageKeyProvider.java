/*
 * Supplies the query parameter names used for page number and size.
 */
package com.albetec.travel.callback;

/**
 * 分页键参数提供者：当后端参数名非 pageNum/pageSize 时使用。
 */
public interface PageKeyProvider {

    String getPageNumKey(int pageType);

    String getPageSizeKey(int pageType);
}
