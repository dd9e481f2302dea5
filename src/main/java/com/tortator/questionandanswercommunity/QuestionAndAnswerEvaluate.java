/*
 * Declares the callback through which a screen publishes an evaluation, given an id and its text.
 */
package com.tortator.questionandanswercommunity;

public interface QuestionAndAnswerEvaluate {
    void publisEvaluate(int id, String content);
}
