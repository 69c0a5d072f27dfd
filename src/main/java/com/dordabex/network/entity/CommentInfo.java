/*
 * One comment as the server returns it, with the commenter nested in AssessUserVoBean.
 * answerUserId and productEvalId are plain int ids, not loaded objects.
 */
package com.dordabex.network.entity;

public class CommentInfo {
    private int id;
    private AssessUserVoBean assessUserVo;   //评论人
    private String assessDescr;
    private String assessTime;
    private int answerUserId;
    private int answerCount;   //回复数
    private int productEvalId;

    public int getId() {
        return id;
    }

    public AssessUserVoBean getAssessUserVo() {
        return assessUserVo;
    }

    public String getAssessDescr() {
        return assessDescr;
    }

    public String getAssessTime() {
        return assessTime;
    }

    public int getAnswerUserId() {
        return answerUserId;
    }

    public int getAnswerCount() {
        return answerCount;
    }

    public int getProductEvalId() {
        return productEvalId;
    }

    /**
     * Only the photo and name keys are read from the nested JSON object; Gson ignores any other
     * keys in it.
     */
    public static class AssessUserVoBean {
        private String photo;
        private String name;

        public String getPhoto() {
            return photo;
        }

        public String getName() {
            return name;
        }
    }
}
