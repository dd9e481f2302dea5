/*
 * Relays "data changed" notices between screens through one shared, lazily created instance. The
 * instance holds a single UpdateCallBack, and start forwards tag, count and questionId to it
 * synchronously on the caller's thread, doing nothing when no callback is set. The constructor is
 * public, so instances created with new do not share the singleton's callback.
 */
package com.tortator.questionandanswercommunity;

public class QuestionAndAnswerPartialUpdate {

    private UpdateCallBack updateCallBack;
    /**
     * volatile lets double-checked locking in getInstance publish a fully constructed instance to
     * other threads.
     */
    private static volatile QuestionAndAnswerPartialUpdate singleton = null;

    public QuestionAndAnswerPartialUpdate() {
        super();
    }

    /**
     * 设置数据更新的回调接口
     * @param updateCallBack
     */
    public void setUpdateCallBack(UpdateCallBack updateCallBack)
    {
        // Only one callback is kept: each call replaces the previous one, and the reference stays
        // until it is replaced.
        this.updateCallBack = updateCallBack;
    }

    /**
     * 获取单例对象
     */
    public static QuestionAndAnswerPartialUpdate getInstance() {
        if (singleton == null) {
            synchronized (QuestionAndAnswerPartialUpdate.class) {
                if (singleton == null) {
                    singleton = new QuestionAndAnswerPartialUpdate();
                }
            }
        }
        return singleton;
    }

    /**
     * 外界调用此方法更新数据，转发给已设置的回调
     */
    public void start(int tag, int count, String questionId) {
        if (updateCallBack != null)
            updateCallBack.update(tag, count, questionId);
    }


    /**
     * 用于设置数据更新的回调
     *
     */
    public interface UpdateCallBack {

        /**
         * 数据更新回调后 刷新
         */
        void update(int tag, int count, String questionId);
    }
}
