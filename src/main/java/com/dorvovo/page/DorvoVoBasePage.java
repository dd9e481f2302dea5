/*
 * Base for pages that build their view once, then load data through initData. Subclasses gate
 * loading on needInit, which starts true and which subclasses clear after a successful load.
 */
package com.dorvovo.page;

import android.content.Context;
import android.view.View;

public abstract class DorvoVoBasePage {

    protected Context mContext;
    protected View mView;
    /**
     * 是否需要初始化（是否需要重新获取服务器数据）
     */
    protected boolean needInit;


    public DorvoVoBasePage(Context context) {
        this.mContext = context;
        needInit = true;
        // initView runs inside this constructor, before subclass field initializers and
        // constructor bodies, so subclass fields are still unset here.
        mView = initView();
    }

    /**
     * 返回一个view给ViewPager填充
     * @return ViewPage填充的view
     */
    public View getView() {
        return mView;
    }

    /**
     * 子类必须实现的方法
     * 在此方法中初始化mVIew
     * @return 用于填充ViewPager的view
     */
    protected abstract View initView();

    /**
     * 在ViewPage显示前调用，用于获取数据
     */
    public abstract void initData();
}
