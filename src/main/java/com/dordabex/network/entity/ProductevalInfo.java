package com.dordabex.network.entity;

import java.util.List;

/**
 * One product evaluation post: its pictures and text, the author as a full Userinfo, the like
 * count and like flag, the creation time, the address, and the evaluated product in a reduced
 * TasteVoBean. There are no setters, so the whole object comes from Gson.
 */
public class ProductevalInfo {
    private int id;
    private List<String> pics;
    private String descr;
    private Userinfo authorVo;   //作者
    /**
     * likeCount is a String while likeTag is an int. Showing a changed count therefore needs
     * parsing first: for example, "12" becomes 12, then 13.
     */
    private String likeCount;
    private int likeTag;   //0 未赞
    private String createTime;
    private TasteVoBean tasteVo;   //所评的试喝
    private int authorId;
    private String addr;

    public int getId() {
        return id;
    }

    public List<String> getPics() {
        return pics;
    }

    public String getDescr() {
        return descr;
    }

    public Userinfo getAuthorVo() {
        return authorVo;
    }

    public String getLikeCount() {
        return likeCount;
    }

    public int getLikeTag() {
        return likeTag;
    }

    public String getCreateTime() {
        return createTime;
    }

    public TasteVoBean getTasteVo() {
        return tasteVo;
    }

    public int getAuthorId() {
        return authorId;
    }

    public String getAddr() {
        return addr;
    }

    /**
     * This is a separate class from OrderInfo.TasteVosBean.TasteVoBean, with its own fields such
     * as trademark and id, so objects of the two types cannot be swapped.
     */
    public static class TasteVoBean {
        private List<String> pics;
        private String trademark;
        private String descr;
        private String shopName;
        private int id;

        public List<String> getPics() {
            return pics;
        }

        public String getTrademark() {
            return trademark;
        }

        public String getDescr() {
            return descr;
        }

        public String getShopName() {
            return shopName;
        }

        public int getId() {
            return id;
        }
    }
}
