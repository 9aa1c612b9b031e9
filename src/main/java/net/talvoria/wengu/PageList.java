/*
 * Generic page wrapper whose constructor receives items and paging numbers but stores none of
 * them.
 */
package net.talvoria.wengu;

import java.util.List;

public class PageList<T>
{
    public PageList(List<T> datas, int total, int pageSize, int currentPage)
    {

    }

}
