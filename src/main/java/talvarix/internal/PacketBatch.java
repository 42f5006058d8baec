/*
 * Groups EncryptedPacket entries under a version, flags and an optional DetailedInfo header, all
 * as optional tags 0 to 3. writeTo skips zero ints and null members. readFrom passes the static
 * templates built once at class load.
 */
package talvarix.internal;

import java.util.ArrayList;

import sdk.SdkLoadIndicator_58;
import sdk.SdkMark;

// 包含多个EncryptedPacket的消息
@SdkMark(code = 58)
public final class PacketBatch extends BaseMessage {
    // 读取时使用的默认实例
    static DetailedInfo defaultHeader;
    static ArrayList<EncryptedPacket> defaultItems;

    static {
        SdkLoadIndicator_58.trigger();
        defaultHeader = new DetailedInfo();
        defaultItems = new ArrayList();
        // The template list holds one EncryptedPacket as the element sample that readCollection
        // receives along with the list.
        EncryptedPacket defaultPacket = new EncryptedPacket(); // 列表元素类型的样例
        defaultItems.add(defaultPacket);
    }

    public int version = 0;

    public int flags = 0;

    public DetailedInfo header = null;

    public ArrayList<EncryptedPacket> items = null;

    @Override
    public final BaseMessage newInit() {
        return new PacketBatch();
    }

    @Override
    public final void readFrom(JceInputStream jceStream) {
        // 参数说明：默认值, 标签, 是否必需
        version = jceStream.readInt(version, 0, false);     // 可选字段
        flags = jceStream.readInt(flags, 1, false);         // 可选字段
        header = (DetailedInfo) jceStream.readStruct(defaultHeader, 2, false); // 可选结构体
        // The cast treats the returned collection as an ArrayList of EncryptedPacket, the type of
        // the template list.
        items = (ArrayList) jceStream.readCollection(defaultItems, 3, false); // 可选集合
    }

    @Override
    public final void writeTo(JceOutputStream jceStream) {
        // 参数说明：字段值, 标签
        // 跳过0值
        if (0 != version) {
            jceStream.writeInt(version, 0);
        }

        // 跳过0值
        if (0 != flags) {
            jceStream.writeInt(flags, 1);
        }

        // 跳过null对象
        if (null != header) {
            jceStream.writeStruct(header, 2);
        }

        // 跳过null集合
        if (null != items) {
            jceStream.writeCollection(items, 3);
        }
    }
}
