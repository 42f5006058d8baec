/*
 * Carries a wide profile record as 69 tagged fields: readFrom fills them in ascending tag order
 * from 0 to 68, and writeTo emits them in the same order. Only tag 0 is read as required. On
 * write, strings are skipped only when null, ints, shorts and longs are skipped when equal to
 * their initial value, and the four booleans are written on every call. ProfileEnvelope nests one
 * of these at its tag 0, using a shared static instance as the read template.
 */
package talvarix.internal;

import sdk.SdkLoadIndicator_58;
import sdk.SdkMark;

// 序列化结构 - 字段按标签0至68读写
@SdkMark(code = 58)
public final class ProfileMessage extends BaseMessage {

    /**
     * Field order follows tag order in both readFrom and writeTo, so a new field needs a matching
     * read call, write call and skip rule with the same tag.
     */
    public String requestId = "";
    public String sessionToken = "";
    public String deviceModel = "";
    public String region = "";
    public String locale = "";
    /**
     * gender, protocolCode and accountType start at 1 rather than 0, and their write checks
     * compare against 1, so an initial value and its skip test must change together.
     */
    public int gender = 1;               // 默认值为1
    public String nickname = "";
    public int caseCode = 0;
    public String signature = "";
    public int status = 0;
    public int extraCount = 0;
    /**
     * Boolean fields have no skip test in writeTo, so false is sent just like true.
     */
    public boolean enabledFlag = false;
    public String birthday = "";
    public String remark = "";
    public int priorityLevel = 0;
    public String errorDetails = "";
    /**
     * kindCode is the only short field and uses the short read and write calls at tag 16.
     */
    public short kindCode = 0;
    public int baseValue = 0;
    public String finalStatus = "";
    public String sourcePath = "";
    public int shortId = 0;
    public String parentType = "";
    /**
     * These three longs and createdAt use the long read and write calls and are skipped on write
     * when they equal 0L.
     */
    public long timeoutMillis = 0L;
    public long pollIntervalMillis = 0L;
    public long balanceAmount = 0L;
    public String typeTag = "";
    public String libraryName = "";
    public String publicTag = "";
    public String returnValue = "";
    public String staticValue = "";
    public String switchValue = "";
    public String throwsValue = "";
    public String booleanValue = "";
    public int defaultValue = 0;
    public int extendsValue = 0;
    public boolean finallyFlag = false;
    public String packageValue = "";
    public String privateValue = "";
    public String abstractValue = "";
    public boolean continueFlag = false;
    public boolean strictMode = false;
    public String volatileValue = "";
    public int protocolCode = 1;         // 默认值为1
    public String protectedValue = "";
    public String transientValue = "";
    public String implementsValue = "";
    public String instanceofValue = "";
    public String syncToken = "";
    public String userId = "";
    public String userName = "";
    public String avatarUrl = "";
    public String email = "";
    public long createdAt = 0L;
    public String phoneNumber = "";
    public String address = "";
    public int priority = 0;
    public String city = "";
    public String country = "";
    public String companyName = "";
    public int accountType = 1;          // 默认值为1
    public String jobTitle = "";
    public String website = "";
    public String tagLine = "";
    public String kindValue = "";
    public String modValue = "";
    public String showValue = "";
    public String volatileField = "";
    public String teamTag = "";
    public String remarkField = "";

    static {
        SdkLoadIndicator_58.trigger();
    }

    @Override
    public final BaseMessage newInit() {
        return new ProfileMessage();
    }

    @Override
    public final void readFrom(JceInputStream jceStream) {
        // 按标签顺序读取所有字段
        requestId = jceStream.readString(0, true);                    // 必需字段
        sessionToken = jceStream.readString(1, false);
        deviceModel = jceStream.readString(2, false);
        region = jceStream.readString(3, false);
        locale = jceStream.readString(4, false);
        // Each numeric read passes the field's current value as the fallback, so an absent tag 5
        // leaves gender at 1 on a fresh instance, or at whatever value a reused instance already
        // held.
        gender = jceStream.readInt(gender, 5, false);
        nickname = jceStream.readString(6, false);
        caseCode = jceStream.readInt(caseCode, 7, false);
        signature = jceStream.readString(8, false);
        status = jceStream.readInt(status, 9, false);
        extraCount = jceStream.readInt(extraCount, 10, false);
        // Boolean reads take no fallback argument, unlike the int, short and long reads around
        // them.
        enabledFlag = jceStream.readBoolean(11, false);
        birthday = jceStream.readString(12, false);
        remark = jceStream.readString(13, false);
        priorityLevel = jceStream.readInt(priorityLevel, 14, false);
        errorDetails = jceStream.readString(15, false);
        // The short fallback keeps kindCode at its current value when tag 16 is absent.
        kindCode = jceStream.readShort(kindCode, 16, false);
        baseValue = jceStream.readInt(baseValue, 17, false);
        finalStatus = jceStream.readString(18, false);
        sourcePath = jceStream.readString(19, false);
        shortId = jceStream.readInt(shortId, 20, false);
        parentType = jceStream.readString(21, false);
        // Tags 22 to 24 are read as longs, so a sender must encode them with the long write calls,
        // as writeTo does.
        timeoutMillis = jceStream.readLong(timeoutMillis, 22, false);
        pollIntervalMillis = jceStream.readLong(pollIntervalMillis, 23, false);
        balanceAmount = jceStream.readLong(balanceAmount, 24, false);
        typeTag = jceStream.readString(25, false);
        libraryName = jceStream.readString(26, false);
        publicTag = jceStream.readString(27, false);
        returnValue = jceStream.readString(28, false);
        staticValue = jceStream.readString(29, false);
        switchValue = jceStream.readString(30, false);
        throwsValue = jceStream.readString(31, false);
        booleanValue = jceStream.readString(32, false);
        defaultValue = jceStream.readInt(defaultValue, 33, false);
        extendsValue = jceStream.readInt(extendsValue, 34, false);
        finallyFlag = jceStream.readBoolean(35, false);
        packageValue = jceStream.readString(36, false);
        privateValue = jceStream.readString(37, false);
        abstractValue = jceStream.readString(38, false);
        continueFlag = jceStream.readBoolean(39, false);
        strictMode = jceStream.readBoolean(40, false);
        volatileValue = jceStream.readString(41, false);
        // An absent tag 42 leaves protocolCode at its initial 1 on a fresh instance, which is the
        // value writeTo skips.
        protocolCode = jceStream.readInt(protocolCode, 42, false);
        protectedValue = jceStream.readString(43, false);
        transientValue = jceStream.readString(44, false);
        implementsValue = jceStream.readString(45, false);
        instanceofValue = jceStream.readString(46, false);
        syncToken = jceStream.readString(47, false);
        userId = jceStream.readString(48, false);
        userName = jceStream.readString(49, false);
        avatarUrl = jceStream.readString(50, false);
        email = jceStream.readString(51, false);
        createdAt = jceStream.readLong(createdAt, 52, false);
        phoneNumber = jceStream.readString(53, false);
        address = jceStream.readString(54, false);
        priority = jceStream.readInt(priority, 55, false);
        city = jceStream.readString(56, false);
        country = jceStream.readString(57, false);
        companyName = jceStream.readString(58, false);
        // accountType follows the same rule as gender and protocolCode: its initial value is 1 and
        // an absent tag keeps it.
        accountType = jceStream.readInt(accountType, 59, false);
        jobTitle = jceStream.readString(60, false);
        website = jceStream.readString(61, false);
        tagLine = jceStream.readString(62, false);
        kindValue = jceStream.readString(63, false);
        modValue = jceStream.readString(64, false);
        showValue = jceStream.readString(65, false);
        volatileField = jceStream.readString(66, false);
        teamTag = jceStream.readString(67, false);
        // Tag 68 is the last tag read, and writeTo also stops at 68.
        remarkField = jceStream.readString(68, false);
    }

    @Override
    public final void writeTo(JceOutputStream jceStream) {
        // 写入所有字段（必需字段总是写入，其余字段为null或默认值时跳过）
        jceStream.writeString(requestId, 0);                         // 必需字段

        // Empty strings are non-null and are still written, so a fresh instance writes every
        // string tag and the four boolean tags but no int, short or long tag.
        if (sessionToken != null) {
            jceStream.writeString(sessionToken, 1);
        }
        if (deviceModel != null) {
            jceStream.writeString(deviceModel, 2);
        }
        if (region != null) {
            jceStream.writeString(region, 3);
        }
        if (locale != null) {
            jceStream.writeString(locale, 4);
        }
        // Only the value 1 is skipped here. For example, gender 2 writes tag 5, and gender 0 is
        // written too, because 0 differs from 1.
        if (1 != gender) {                                           // 默认值是1
            jceStream.writeInt(gender, 5);
        }
        if (nickname != null) {
            jceStream.writeString(nickname, 6);
        }
        if (0 != caseCode) {
            jceStream.writeInt(caseCode, 7);
        }
        if (signature != null) {
            jceStream.writeString(signature, 8);
        }
        if (0 != status) {
            jceStream.writeInt(status, 9);
        }
        if (0 != extraCount) {
            jceStream.writeInt(extraCount, 10);
        }
        // Writing the boolean whatever its value means tag 11 is present in every encoding.
        jceStream.writeBoolean(enabledFlag, 11);                     // 布尔字段总是写入
        if (birthday != null) {
            jceStream.writeString(birthday, 12);
        }
        if (remark != null) {
            jceStream.writeString(remark, 13);
        }
        if (0 != priorityLevel) {
            jceStream.writeInt(priorityLevel, 14);
        }
        if (errorDetails != null) {
            jceStream.writeString(errorDetails, 15);
        }
        // The short is widened to int for the comparison, so only a kindCode of exactly 0 is
        // skipped.
        if (0 != kindCode) {
            jceStream.writeShort(kindCode, 16);
        }
        if (0 != baseValue) {
            jceStream.writeInt(baseValue, 17);
        }
        if (finalStatus != null) {
            jceStream.writeString(finalStatus, 18);
        }
        if (sourcePath != null) {
            jceStream.writeString(sourcePath, 19);
        }
        if (0 != shortId) {
            jceStream.writeInt(shortId, 20);
        }
        if (parentType != null) {
            jceStream.writeString(parentType, 21);
        }
        // The int 0 is widened to long for these comparisons, so only 0L is skipped.
        if (0 != timeoutMillis) {
            jceStream.writeLong(timeoutMillis, 22);
        }
        if (0 != pollIntervalMillis) {
            jceStream.writeLong(pollIntervalMillis, 23);
        }
        if (0 != balanceAmount) {
            jceStream.writeLong(balanceAmount, 24);
        }
        if (typeTag != null) {
            jceStream.writeString(typeTag, 25);
        }
        if (libraryName != null) {
            jceStream.writeString(libraryName, 26);
        }
        if (publicTag != null) {
            jceStream.writeString(publicTag, 27);
        }
        if (returnValue != null) {
            jceStream.writeString(returnValue, 28);
        }
        if (staticValue != null) {
            jceStream.writeString(staticValue, 29);
        }
        if (switchValue != null) {
            jceStream.writeString(switchValue, 30);
        }
        if (throwsValue != null) {
            jceStream.writeString(throwsValue, 31);
        }
        if (booleanValue != null) {
            jceStream.writeString(booleanValue, 32);
        }
        if (0 != defaultValue) {
            jceStream.writeInt(defaultValue, 33);
        }
        if (0 != extendsValue) {
            jceStream.writeInt(extendsValue, 34);
        }
        jceStream.writeBoolean(finallyFlag, 35);                     // 布尔字段总是写入
        if (packageValue != null) {
            jceStream.writeString(packageValue, 36);
        }
        if (privateValue != null) {
            jceStream.writeString(privateValue, 37);
        }
        if (abstractValue != null) {
            jceStream.writeString(abstractValue, 38);
        }
        // continueFlag and strictMode, like tags 11 and 35, are emitted on every call.
        jceStream.writeBoolean(continueFlag, 39);
        jceStream.writeBoolean(strictMode, 40);
        if (volatileValue != null) {
            jceStream.writeString(volatileValue, 41);
        }
        // protocolCode is skipped only at 1, its initial value; 0 is written.
        if (1 != protocolCode) {                                     // 默认值是1
            jceStream.writeInt(protocolCode, 42);
        }
        if (protectedValue != null) {
            jceStream.writeString(protectedValue, 43);
        }
        if (transientValue != null) {
            jceStream.writeString(transientValue, 44);
        }
        if (implementsValue != null) {
            jceStream.writeString(implementsValue, 45);
        }
        if (instanceofValue != null) {
            jceStream.writeString(instanceofValue, 46);
        }
        if (syncToken != null) {
            jceStream.writeString(syncToken, 47);
        }
        if (userId != null) {
            jceStream.writeString(userId, 48);
        }
        if (userName != null) {
            jceStream.writeString(userName, 49);
        }
        if (avatarUrl != null) {
            jceStream.writeString(avatarUrl, 50);
        }
        if (email != null) {
            jceStream.writeString(email, 51);
        }
        // A createdAt of 0L is skipped, and on read the same value returns as the fallback.
        if (0 != createdAt) {
            jceStream.writeLong(createdAt, 52);
        }
        if (phoneNumber != null) {
            jceStream.writeString(phoneNumber, 53);
        }
        if (address != null) {
            jceStream.writeString(address, 54);
        }
        if (0 != priority) {
            jceStream.writeInt(priority, 55);
        }
        if (city != null) {
            jceStream.writeString(city, 56);
        }
        if (country != null) {
            jceStream.writeString(country, 57);
        }
        if (companyName != null) {
            jceStream.writeString(companyName, 58);
        }
        // accountType is compared with 1 to match its initial value; any other value, including 0,
        // is written at tag 59.
        if (1 != accountType) {                                      // 默认值是1
            jceStream.writeInt(accountType, 59);
        }
        if (jobTitle != null) {
            jceStream.writeString(jobTitle, 60);
        }
        if (website != null) {
            jceStream.writeString(website, 61);
        }
        if (tagLine != null) {
            jceStream.writeString(tagLine, 62);
        }
        if (kindValue != null) {
            jceStream.writeString(kindValue, 63);
        }
        if (modValue != null) {
            jceStream.writeString(modValue, 64);
        }
        if (showValue != null) {
            jceStream.writeString(showValue, 65);
        }
        if (volatileField != null) {
            jceStream.writeString(volatileField, 66);
        }
        if (teamTag != null) {
            jceStream.writeString(teamTag, 67);
        }
        // The final tag written is 68, keeping the write order in step with the read order above.
        if (remarkField != null) {
            jceStream.writeString(remarkField, 68);
        }
    }
}
