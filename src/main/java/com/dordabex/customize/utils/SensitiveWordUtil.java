/*
 * Finds and masks listed words in text, using a character tree shared by the static methods.
 * init() builds the tree and replaces any earlier one. getSensitiveWord() and
 * replaceSensitiveWord() walk the tree from each position, take the longest word that starts
 * there, and then skip past it. Until init() is called the tree is empty and no text matches.
 */
package com.dordabex.customize.utils;

import android.util.Log;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * 敏感词过滤（DFA算法）
 */
public class SensitiveWordUtil {

    private static final String TAG = "SensitiveWordUtil";

    /**
     * 敏感词树，每个字一层，一个词的最后一个字标记结束
     */
    private static WordNode sensitiveWordMap = new WordNode();

    static class WordNode {
        Map<Character, WordNode> next = new HashMap<>();
        boolean isEnd;

        @Override
        public String toString() {
            return (isEnd ? "{isEnd=1" : "{isEnd=0") + (next.isEmpty() ? "" : ", " + next) + "}";
        }
    }

    /**
     * 初始化敏感词库，构建DFA树。Blank words are skipped.
     */
    public static synchronized void init(Set<String> sensitiveWordSet) {
        // A fresh tree is built and swapped in with one assignment, so words from an earlier
        // init() are dropped. Duplicate words just end at the same node.
        WordNode root = new WordNode();
        for (String word : sensitiveWordSet) {
            if (word == null) continue;
            word = word.trim();
            if (word.length() == 0) continue;
            WordNode node = root;
            for (int i = 0; i < word.length(); i++) {
                char c = word.charAt(i);
                WordNode child = node.next.get(c);
                if (child == null) {
                    child = new WordNode();
                    node.next.put(c, child);
                }
                node = child;
            }
            node.isEnd = true;
        }
        sensitiveWordMap = root;
    }

    /**
     * 打印敏感词树
     */
    public static void printMap() {
        Log.i(TAG, "敏感词树：" + sensitiveWordMap.next);
    }

    /**
     * Length of the longest word starting at beginIndex, 0 when none.
     */
    private static int checkSensitiveWord(String txt, int beginIndex) {
        WordNode node = sensitiveWordMap;
        int matchLength = 0;
        // The walk continues after a word ends so that a longer word can win. For example, with ab
        // and abc in the tree, abcd from index 0 gives 3.
        for (int i = beginIndex; i < txt.length(); i++) {
            node = node.next.get(txt.charAt(i));
            if (node == null) break;
            if (node.isEnd) {
                matchLength = i - beginIndex + 1;
            }
        }
        return matchLength;
    }

    /**
     * 获取文字中的敏感词
     */
    public static Set<String> getSensitiveWord(String txt) {
        Set<String> sensitiveWordList = new HashSet<>();
        for (int i = 0; i < txt.length(); i++) {
            int length = checkSensitiveWord(txt, i);
            if (length > 0) {
                sensitiveWordList.add(txt.substring(i, i + length));
                // Jumps past the match, so words overlapping it are not reported: with ab and bc
                // in the tree, the text abc yields only ab.
                i = i + length - 1;
            }
        }
        return sensitiveWordList;
    }

    /**
     * 替换敏感字字符，每个敏感词换成同样长度的replaceChar
     */
    public static String replaceSensitiveWord(String txt, char replaceChar) {
        StringBuilder result = new StringBuilder(txt);
        for (int i = 0; i < txt.length(); i++) {
            int length = checkSensitiveWord(txt, i);
            if (length > 0) {
                for (int j = i; j < i + length; j++) {
                    result.setCharAt(j, replaceChar);
                }
                // Same skipping as in getSensitiveWord. result keeps the length of txt; for
                // example, xabcd with abc listed and '*' becomes x***d.
                i = i + length - 1;
            }
        }
        return result.toString();
    }
}
