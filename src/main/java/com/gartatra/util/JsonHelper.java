/*
 * Converts between JSON text and objects with Gson. Two methods serialize lists or single objects.
 * Typed helpers parse a JSON array into a list of a specific word bean, and a generic method takes
 * the target Type from the caller. Each call creates its own Gson instance, and nothing is shared
 * between calls.
 */
package com.gartatra.util;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fenvidor.bean.Word;
import com.fenvidor.bean.WordExam;
import com.fenvidor.bean.WordExample;
import com.fenvidor.bean.WordMemory;
import com.fenvidor.bean.WordMemorySplit;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * @Desc 处理解析json
 */
public class JsonHelper {

    /**
     * 将list列表解析成json的字符串
     */
    public static String listToJson(List<?> objects) {
        // Writes the list's toString to standard output before serializing it.
        System.out.println(objects);
        Gson gson = new Gson();
        String json = gson.toJson(objects);

        return json;
    }

    /**
     * 将对象解析成json的字符串
     */
    public static String beanToJson(Object object) {
        Gson gson = new Gson();
        String json = gson.toJson(object);

        return json;
    }

    /**
     * 将json字符串解析成List对象
     */
    public static List<Word> jsonToWordList(String jsonString) {
        Gson gson = new Gson();
        // The anonymous TypeToken subclass keeps the generic element type, which erasure would
        // otherwise lose, so Gson builds Word objects rather than maps. A null argument yields
        // null, and malformed JSON throws JsonSyntaxException.
        List<Word> words = gson.fromJson(jsonString,
                new TypeToken<ArrayList<Word>>(){}.getType());
        return words;
    }

    public static List<WordExample> jsonToWordExampleList(String jsonString) {
        Gson gson = new Gson();
        List<WordExample> wordExamples = gson.fromJson(jsonString,
                new TypeToken<ArrayList<WordExample>>(){}.getType());
        return wordExamples;
    }

    public static List<WordMemory> jsonToWordMemoryList(String jsonString) {
        Gson gson = new Gson();
        List<WordMemory> wordExamples = gson.fromJson(jsonString,
                new TypeToken<ArrayList<WordMemory>>(){}.getType());
        return wordExamples;
    }

    public static List<WordMemorySplit> jsonToWordMemorySplitList(String jsonString) {
        Gson gson = new Gson();
        List<WordMemorySplit> wordMemorySplits = gson.fromJson(jsonString,
                new TypeToken<ArrayList<WordMemorySplit>>(){}.getType());
        return wordMemorySplits;
    }

    public static List<WordExam> jsonToWordExamList(String jsonString) {
        Gson gson = new Gson();
        List<WordExam> wordExams = gson.fromJson(jsonString,
                new TypeToken<ArrayList<WordExam>>(){}.getType());
        return wordExams;
    }


    /**
     * Returns a raw List whose element type depends on the Type passed in, for example one
     * obtained from a TypeToken. The caller's assignment is unchecked.
     */
    public static List jsonToList(String jsonString, Type type) {
        Gson gson = new Gson();
        List<?> lists = gson.fromJson(jsonString,
                type);
        return lists;
    }
}
