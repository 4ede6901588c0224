package com.albetec.travel.callback;

import java.util.List;

/**
 * 数据转换器：刷新时对接口返回的列表数据重新处理。
 */
public interface DataTransformer {
    /**
     * 根据实际情况重新处理数据
     */
    List transform(List data,int pageType);
}
