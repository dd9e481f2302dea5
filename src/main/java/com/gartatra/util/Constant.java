/*
 * Shared constants for the app: base addresses for audio, images, alphabet media, updates and
 * statistics, database names and versions, order and product codes, module codes, timeouts and
 * storage folders. Most members are final, but downloadDir, downloadApkDir, updateXmlUrl,
 * updateGradeUrl, fileUrlPre and fileUrlHost are mutable statics, so any caller can change them
 * for the whole process. The two static methods map an uploaded file name to its server location.
 * getFileUrl relies on getFileRealPath to choose a folder by file type and two hash buckets.
 */
package com.gartatra.util;

import android.os.Environment;

public class Constant {


    /**
     * The address prefixes here end with a slash, because callers append a file name directly.
     */
    public static final String MARK_URL = "http://ttl.service.example/ttladmin/file/word/audio/";

    public static final String IMG_URL = "http://ttl.service.example/ttladmin/file/word/pic/";

    public static final String ENG_URL = "http://audio.service.example/a/";

    public static final String EXAMPLE_URL = "http://audio.service.example/a/";

    // 题编号
    public static final String TITLE_ID = "1741";

    public static final String ALPHABET_VOICE_PATH = "http://im.service.example:8088/mediafileservice/resources/breachPronounce/letter/26/w/";
    public static final String ALPHABET_VOICE_WORD_PATH = "http://im.service.example:8088/mediafileservice/resources/breachPronounce/letter/26/w/word/";
    public static final String ALPHABET_VOICE_SENTENCE_PATH = "http://im.service.example:8088/mediafileservice/resources/breachPronounce/letter/26/w/sentence/";

    public static final String ALPHABET_PNG_PATH = "http://im.service.example:8088/mediafileservice/resources/breachPronounce/letter/";
    public static final String ALPHABET_PNG_WORD_PATH = "http://im.service.example:8088/mediafileservice/resources/breachPronounce/letter/cipic/";
    public static final String ALPHABET_VIDEO_PATH = "http://im.service.example:8088/mediafileservice/resources/breachPronounce/letter/video/";
    public static final String ALPHABET_VIDEO_STROKE_PATH = "http://im.service.example:8088/mediafileservice/resources/breachPronounce/letter/mp4/";
    public static final String ImageCache = "/youxuetong/ImageCache";
    public static final String DES_KEY = "abcdefgh";
    /**
     * Order types run from 0 to 7 and form a numbering separate from the product ids below, which
     * is why ORDER_TYPE_FLOWER is 2 while PRODUCT_ID_FLOWER is 25.
     */
    public static final int ORDER_TYPE_ENGTTL = 0;
    public static final int ORDER_TYPE_PHONE_CARD = 1;
    public static final int ORDER_TYPE_FLOWER = 2;
    public static final int ORDER_TYPE_MEAL_CARD = 3;
    public static final int ORDER_TYPE_BUSINESS = 4;
    public static final int ORDER_TYPE_FINE_COURSE = 5;
    public static final int ORDER_TYPE_CARD = 6;
    public static final int ORDER_TYPE_CAMPUS = 7;

    /**
     * There are seven product ids against eight order types; ORDER_TYPE_CAMPUS has no product id.
     */
    public static final int PRODUCT_ID_ENGTTL = 5;
    public static final int PRODUCT_ID_PHONE_CARD = 15;
    public static final int PRODUCT_ID_FLOWER = 25;
    public static final int PRODUCT_ID_MEAL_CARD = 20;
    public static final int PRODUCT_ID_BUSINESS = 30;
    public static final int PRODUCT_ID_FINE_COURSE = 35;
    public static final int PRODUCT_ID_CARD = 40;

    public static final String CRASH_SERVER_IP = "http://im.service.example:8088/CrashWeb/CrashServlet";
    public static final String SERVER_IP_TTL = "http://im.service.example:8088/mediafileservice";

    public static final String TTLIP = "http://audio.service.example";

    /**
     * Folder relative to the external storage root, used by FileUtil.createAPKFile.
     */
    public static String downloadApkDir = "Youxuetong/";

    // 升级的版本文件;
    public static String updateXmlUrl = "https://short.service.example/mobileservice/files/version.xml";
    public static String updateGradeUrl = "https://short.service.example/mobileservice/files/Youxuetong.apk";

    /**
     * Folder relative to the external storage root, used by FileUtil.createFile for mp3 files.
     */
    public static String downloadDir = "EnglishWord/";

    /* ---------------------------------------生产环境配置---------------------------------------------------- */

    public static final String SERVER_IP_URL_MOBILE = "https://short.service.example/mobileservice";
    public static final String SERVER_IP_URL_MOBILE_WEIXIN = "https://im.service.example/WeixinAppServer";
    public static final String SERVER_IP_URL_MOBILE_STATISTICS = "http://im.service.example:7071";

    /* ---------------------------------------生产环境配置---------------------------------------------------- */

    public static final String SERVER_IP_URL_ENGLISH = "http://audio.service.example/a/";



    public static final String SERVER_IP_URL_ENGLISH_WORD = "http://audio.service.example/a/";



    /**
     * Lower bound for the pause between words in MusicPlayService.
     */
    public static final Long DELAY_MILLISECOND = 2000L;
    /**
     * Evaluated once, when the class loads, from the external storage directory of that moment.
     */
    public static final String RECORD_PATH = Environment
            .getExternalStorageDirectory().getAbsolutePath()
            + "/youxuetong/AudioCaches/";
    public static final String APP_ID = "YOUR_WECHAT_APP_ID";

    // alphabetWord.db語音，图片 db version
    public static final int DB_VERSION = 26;
    public static final int DB_VERSION_GROUP = 1;
    public static final int UNIT_ID = 69;
    // ===================Code=========================
    // 模块编号
    public static final int MODULE_NUMBER_START = 501;// 欢迎页
    public static final int MODULE_NUMBER_EXIT = 502;// 退出
    public static final int MODULE_NUMBER_ACTIVITY = 503;// 活动
    public static final int MODULE_NUMBER_ANNOUNCEMENT = 504;// 校园公告
    public static final int MODULE_NUMBER_SECURITY = 505;// 校园监控
    public static final int MODULE_NUMBER_DOMITORY = 506;// 校园宿舍
    public static final int MODULE_NUMBER_EDU_PAYMENT = 507;// 缴费

    public static final int MODULE_NUMBER_FINE_COURSE = 601;// 精品课
    public static final int MODULE_NUMBER_DORVOVO = 602;// 精品课广播
    public static final int MODULE_NUMBER_YUNXIAOSHENG = 603;// 云校生活
    public static final int MODULE_NUMBER_ADVERTISE = 604;// 氢气球广告

    public static final int MODULE_NUMBER_MICROEDU = 801;// 微教育

    public static final int MODULE_NUMBER_HOMEWORK = 101; // 作业
    public static final int MODULE_NUMBER_NOTICE = 102; // 通知
    public static final int MODULE_NUMBER_VIDEO = 103; // 视频

    // 园丁卡
    public static final int MODULE_NUMBER_WOCARD = 301; // 我的园丁卡
    public static final int MODULE_NUMBER_FLOWER = 302; // 给小红花
    public static final int MODULE_NUMBER_MESSAGE_SCORE = 303;// 电子成绩
    public static final int MODULE_NUMBER_FEEDBACK = 304;// 意见反馈

    // 共享空间
    public static final int MODULE_NUMBER_ALPHABET = 201; // 字母发音
    public static final int MODULE_NUMBER_PHONICS = 202; // 自然拼读
    public static final int MODULE_NUMBER_PHONETIC = 203; // 音标发音
    public static final int MODULE_NUMBER_WORD = 204; // 单词发音

    public static final int MODULE_NUMBER_LESSON = 205; // 课堂笔记
    public static final int MODULE_NUMBER_COMPOSE_PAPER = 206; // 组卷交流
    public static final int MODULE_NUMBER_QUESTION_ANSWER = 207; // 提问答疑
    public static final int MODULE_NUMBER_ONLINE_CLASS = 208;// 在线课堂
    public static final int MODULE_NUMBER_SCHOOL_QUESTION = 209;// 校本题库
    public static final int MODULE_NUMBER_COMPOSITE_TEST = 210;// 自测题
    public static final int MODULE_NUMBER_LEARNING_RECORD = 211;// 学习记录
    public static final int MODULE_NUMBER_WRONG = 212;// 错题集

    // 登录code
    public static final int REQUEST_CODE = 0x1388;// 5000
    // 返回code
    public static final int RESULT_OK = 0x1389;// 5001

    public static final int CONNECTION_TIMEOUT = 30000;// HTTP连接延迟
    public static final int SO_TIMEOUT = 70000; // 返回延迟

    public static final String DB_NAME = "English.db";
    public static final String DB_NAME2 = "youxuetong_c.db";

    public static final String DB_NAME_GROUP = "yxt_group.db";

    public static String fileUrlPre = "http://im.service.example:8088/mediafileservice/moments/download.do?filename=";
    public static String fileUrlHost = "http://im.service.example:8088/mediafileservice";


    /**
     * Removes any directory part, takes the text after the last dot as the suffix, and picks
     * audios, images or files through MimeUtil. It then appends two bucket folders taken from the
     * hash of the full argument: the low four bits, then the next four. For example, "a/song.mp3"
     * gives the suffix "mp3", and a hash of 0x2A5 gives "/5/10". Masking keeps each bucket between
     * 0 and 15, even for a negative hash. A name without a dot passes a null suffix to MimeUtil.
     */
    public static String getFileRealPath(String fileName) {
        String url = fileName;
        if (url.contains("/")) {
            url = url.substring(url.lastIndexOf("/") + 1);
        }
        String suffix = null;
        if (url.contains(".")) {
            suffix = url.substring(url.lastIndexOf(".")+1);
        }
        String realPath = "/upload/files";
        if (MimeUtil.isAudio(suffix)){
            realPath = "/upload/audios";
        } else if (MimeUtil.isImage(suffix)) {
            realPath = "/upload/images";
        }
        int hashCode = fileName.hashCode();
        realPath += "/" + (hashCode&0xf) + "/" + ((hashCode&0xf0)>>4);
        return realPath;
    }

    /**
     * Joins the host, the bucketed path and the argument as given, so any directory part in the
     * argument appears again after the buckets.
     */
    public static String getFileUrl(String url) {
        String realPath = getFileRealPath(url);
        return fileUrlHost + realPath + "/" + url;
    }

}
