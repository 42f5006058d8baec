/*
 * A mutable settings holder: each private field is reached only through its own getter and, for
 * most fields, a setter, with no logic linking one field to another. Callers fill an instance
 * through the setters and read it back through the getters, and no call order is required. A few
 * setters reshape their input: setCaseType ignores null, and the two boolean flag setters store 1
 * or 0 in int fields. toJsonString is the only derived output, and it serialises whatever map
 * setReturnMap last stored.
 */
package com.qq.e.comm.plugin.config;

import com.qq.e.comm.constants.LoginType;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import sdk.SdkLoadIndicator_55;
import sdk.SdkMark;

@SdkMark(code = 55)
public class PluginSettings {
    private int breakCount;
    private String doText;
    private int elseValue;
    /**
     * Starts at CaseType.DEFAULT, and setCaseType never replaces it with null.
     */
    private CaseType caseType = CaseType.DEFAULT;
    private int newValue;
    private int intValue;
    private int forValue;
    private String throwText;
    private int tryValue;
    /**
     * Stored exactly as passed in, like defaultParams, so the caller and this object share the
     * same JSONObject.
     */
    private JSONObject continueParams;
    private int gotoValue;
    private int longValue;
    private int thisValue;
    /**
     * Held by reference and may be null; changes the caller makes to the list later also show
     * through getCatchList.
     */
    private List<String> catchList;
    private int classId;
    private String constValue;
    private String finalText;
    private String whileText;
    private int importValue;
    private int ifValue;
    private int doubleValue;
    private JSONObject defaultParams;
    private LoginType shortLoginType;
    private int finallyValue;
    /**
     * The explicit 0, like the one on nativeValue, equals Java's default for int, so a fresh
     * instance holds 0 here either way.
     */
    private int publicValue = 0;
    private String[] staticValues;
    private String superText;
    private String charValue;
    /**
     * Holds only 0 or 1 once setThrowsFlag has run, and 0 before that; booleanFlag follows the
     * same rule.
     */
    private int throwsFlag;
    private int booleanFlag;
    /**
     * Raw Map with no key or value types; toJsonString is the only method here that reads its
     * contents.
     */
    private Map returnMap;
    private int voidValue;
    private String abstractText;
    private int switchValue;
    private int floatValue;
    private int byteSize;
    private boolean packageFlag;
    private int nativeValue = 0;
    private int extendsValue;
    private int privateValue;

    static {
        // Runs once, when the JVM initialises this class, before the first instance is built or
        // any static member is used.
        SdkLoadIndicator_55.trigger();
    }

    public int getVoidValue() {
        return voidValue;
    }

    public void setVoidValue(int voidValue) {
        this.voidValue = voidValue;
    }

    public int getBreakCount() {
        return breakCount;
    }

    public void setBreakCount(int breakCount) {
        this.breakCount = breakCount;
    }

    public String getDoText() {
        return doText;
    }

    public void setDoText(String doText) {
        this.doText = doText;
    }

    public int getIfValue() {
        return ifValue;
    }

    public void setIfValue(int ifValue) {
        this.ifValue = ifValue;
    }

    public int getForValue() {
        return forValue;
    }

    public void setForValue(int forValue) {
        this.forValue = forValue;
    }

    public int getIntValue() {
        return intValue;
    }

    public void setIntValue(int intValue) {
        this.intValue = intValue;
    }

    public int getNewValue() {
        return newValue;
    }

    public void setNewValue(int newValue) {
        this.newValue = newValue;
    }

    public int getTryValue() {
        return tryValue;
    }

    public void setTryValue(int tryValue) {
        this.tryValue = tryValue;
    }

    public int getByteSize() {
        return byteSize;
    }

    public void setByteSize(int byteSize) {
        this.byteSize = byteSize;
    }

    public CaseType getCaseType() {
        return caseType;
    }

    /**
     * A null argument is ignored and the previous value stays. For example, setCaseType(null) on a
     * new instance leaves CaseType.DEFAULT.
     */
    public void setCaseType(CaseType caseType) {
        if (null != caseType) {
            this.caseType = caseType;
        }
    }

    public String getCharValue() {
        return charValue;
    }

    public void setCharValue(String charValue) {
        this.charValue = charValue;
    }

    public int getElseValue() {
        return elseValue;
    }

    public void setElseValue(int elseValue) {
        this.elseValue = elseValue;
    }

    public JSONObject getContinueParams() {
        return continueParams;
    }

    public void setContinueParams(JSONObject continueParams) {
        this.continueParams = continueParams;
    }

    /**
     * gotoValue, longValue, thisValue, classId, constValue and finalText have getters but no
     * setters. This class's code never assigns them, so they read as 0 or null.
     */
    public int getGotoValue() {
        return gotoValue;
    }

    public int getLongValue() {
        return longValue;
    }

    public int getThisValue() {
        return thisValue;
    }

    public List<String> getCatchList() {
        return catchList;
    }

    public void setCatchList(List<String> catchList) {
        this.catchList = catchList;
    }

    public int getClassId() {
        return classId;
    }

    public String getConstValue() {
        return constValue;
    }

    public String getFinalText() {
        return finalText;
    }

    public void setFloatValue(int floatValue) {
        this.floatValue = floatValue;
    }

    public int getFloatValue() {
        return floatValue;
    }

    public void setThrowText(String throwText) {
        this.throwText = throwText;
    }

    public String getThrowText() {
        return throwText;
    }

    public String getWhileText() {
        return whileText;
    }

    public void setWhileText(String whileText) {
        this.whileText = whileText;
    }

    public void setShortLoginType(LoginType type) {
        this.shortLoginType = type;
    }

    public LoginType getShortLoginType() {
        return this.shortLoginType;
    }

    public void setSuperText(String s) {
        this.superText = s;
    }

    public String getSuperText() {
        return this.superText;
    }

    public int getImportValue() {
        return importValue;
    }

    public void setImportValue(int importValue) {
        this.importValue = importValue;
    }

    public int getDoubleValue() {
        return doubleValue;
    }

    public void setDoubleValue(int doubleValue) {
        this.doubleValue = doubleValue;
    }

    public int getThrowsFlag() {
        return throwsFlag;
    }

    /**
     * The boolean is stored as an int, so setThrowsFlag(true) makes getThrowsFlag() return 1 and
     * false makes it return 0. Callers must compare with 1, not test a boolean.
     */
    public void setThrowsFlag(boolean throwsFlag) {
        if (throwsFlag) {
            this.throwsFlag = 1;
        } else {
            this.throwsFlag = 0;
        }
    }

    public int getBooleanFlag() {
        return booleanFlag;
    }

    /**
     * Same mapping as setThrowsFlag: true stores 1 and false stores 0, and getBooleanFlag returns
     * that int.
     */
    public void setBooleanFlag(boolean booleanFlag) {
        if (booleanFlag) {
            this.booleanFlag = 1;
        } else {
            this.booleanFlag = 0;
        }

    }

    public JSONObject getDefaultParams() {
        return defaultParams;
    }

    public void setDefaultParams(JSONObject defaultParams) {
        this.defaultParams = defaultParams;
    }

    public int getExtendsValue() {
        return extendsValue;
    }

    public void setExtendsValue(int extendsValue) {
        this.extendsValue = extendsValue;
    }

    public int getFinallyValue() {
        return finallyValue;
    }

    public void setFinallyValue(int finallyValue) {
        this.finallyValue = finallyValue;
    }

    public int getNativeValue() {
        return nativeValue;
    }

    public void setNativeValue(int nativeValue) {
        this.nativeValue = nativeValue;
    }

    public int getPublicValue() {
        return publicValue;
    }

    public void setPublicValue(int publicValue) {
        this.publicValue = publicValue;
    }

    public void setPrivateValue(int privateValue) {
        this.privateValue = privateValue;
    }

    public int getPrivateValue() {
        return this.privateValue;
    }

    public Map getReturnMap() {
        return returnMap;
    }

    /**
     * Builds an org.json JSONObject from returnMap and returns its text. For example, a map
     * holding a→1 gives {"a":1}, while a null or empty map gives null.
     */
    public String toJsonString() {
        String returnJson = null;
        try {
            // The size check means an empty map yields null rather than "{}".
            if (returnMap != null && returnMap.size() > 0) {
                JSONObject param = new JSONObject(returnMap);
                returnJson = param.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return returnJson;
    }

    public void setReturnMap(Map returnMap) {
        this.returnMap = returnMap;
    }

    /**
     * Kept as a real boolean, unlike throwsFlag and booleanFlag, which store 0 or 1.
     */
    public void setPackageFlag(boolean b) {
        this.packageFlag = b;
    }

    public boolean isPackageFlag() {
        return packageFlag;
    }

    public void setAbstractText(String abstractText) {
        this.abstractText = abstractText;
    }

    public String getAbstractText() {
        return abstractText;
    }

    /**
     * The array is kept by reference and getStaticValues returns that same array, so an element
     * changed by either side is seen by both.
     */
    public void setStaticValues(String[] staticValues) {
        this.staticValues = staticValues;
    }

    public String[] getStaticValues(){
        return this.staticValues;
    }

    /**
     * No range check: any int, including a negative one, is stored as given.
     */
    public void setSwitchValue(int i){
        switchValue = i;
    }
    public int getSwitchValue(){
        return switchValue;
    }
}
