/*
 * Factory the banner calls once for each page it instantiates, to get a fresh holder.
 */
package com.fentalix.shtp.widget.convenientbanner.holder;

/**
 * 为每一页新建一个 Holder。
 */
public interface CBViewHolderCreator<VH> {
    VH createHolder();
}
