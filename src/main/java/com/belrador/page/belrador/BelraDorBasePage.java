/*
 * Abstract base for this module's pages: holds the context, dictionaries and shared filter
 * condition, builds the view once through initView and returns it from getView, while subclasses
 * reload content in initData.
 */
package com.belrador.page.belrador;

import android.content.Context;
import android.view.View;

import com.belrador.bean.Dicts;
import com.belrador.bean.FilterCondition;

public abstract class  BelraDorBasePage {

    protected Context mContext;
    protected FilterCondition mFilterCondition;
    protected Dicts mDicts;
    protected boolean mNeedRefresh;

    private View mView;

    public BelraDorBasePage(Context context, Dicts mDicts, FilterCondition mFilterCondition) {
        this.mContext = context;
        this.mDicts = mDicts;
        this.mFilterCondition = mFilterCondition;
        mNeedRefresh = true;

        // initView runs before the subclass's field initializers and constructor body.
        mView = initView();
    }

    public View getView() {
        return mView;
    }

    //初始化视图
    abstract View initView();

    //跟随数据更新刷新页面
    public abstract void initData();
}
