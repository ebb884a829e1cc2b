package order;

import java.util.HashMap;
import java.util.Map;

/** The product names of the order types (as the price list names them). */
public class OrderTypeNames {

    private static final Map<Integer, String> NAMES = new HashMap<>();

    static {
        NAMES.put(3, "图片恢复");
        NAMES.put(7, "视频恢复");
        NAMES.put(18, "音频恢复");
        NAMES.put(14, "文档恢复");
        NAMES.put(10, "图片清除");
        NAMES.put(12, "视频清除");
        NAMES.put(13, "音频清除");
        NAMES.put(11, "文档清除");
        NAMES.put(26, "全部数据清除");
        NAMES.put(27, "全部数据恢复");
        NAMES.put(9, "人工清除服务");
        NAMES.put(29, "人工恢复服务");
        NAMES.put(30, "数据迁移服务");
        NAMES.put(31, "数据导出服务");
        NAMES.put(28, "微信原始ID加好友");
        NAMES.put(37, "数据管家会员");
    }

    /** The name of the order type, or null for a type the app does not sell. */
    public static String getOrderName(int orderType) {
        return NAMES.get(orderType);
    }
}
