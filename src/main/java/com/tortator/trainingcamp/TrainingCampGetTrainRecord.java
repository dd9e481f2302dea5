/*
 * Callback that reports a training record result as an integer type.
 */
package com.tortator.trainingcamp;

/**
 * 获取训练记录的回调
 */
public interface TrainingCampGetTrainRecord {

    void onGetRecord(int type);
}
