package com.zaltatro.common.apm.data.record;

/**
 * What went wrong in a measured action: the error type (te, e.g. "E5"), the error code (fs), the
 * HTTP code, and where it happened. A measurement takes these as its te, fs and position.
 */
public class ApmRecord {
    private String errorType;
    private String errorCode;
    private int httpCode;
    private String position;
    private String para;
    private int state;
    private long datetime;
    private String errorDetail;
    private String step;

    public ApmRecord() {
    }

    public ApmRecord(String errorType) {
        this.errorType = errorType;
    }

    public ApmRecord(String errorType, String errorCode) {
        this.errorType = errorType;
        this.errorCode = errorCode;
    }

    public ApmRecord(String errorType, String errorCode, int httpCode) {
        this(errorType, errorCode);
        this.httpCode = httpCode;
    }

    public String getErrorType() {
        return errorType;
    }

    public void setErrorType(String errorType) {
        this.errorType = errorType;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public int getHttpCode() {
        return httpCode;
    }

    public void setHttpCode(int httpCode) {
        this.httpCode = httpCode;
    }

    public String getTe() {
        return errorType;
    }

    public void setTe(String te) {
        this.errorType = te;
    }

    public String getFs() {
        return errorCode;
    }

    public void setFs(String fs) {
        this.errorCode = fs;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getPara() {
        return para;
    }

    public void setPara(String para) {
        this.para = para;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public long getDatetime() {
        return datetime;
    }

    public void setDatetime(long datetime) {
        this.datetime = datetime;
    }

    public String getErrorDetail() {
        return errorDetail;
    }

    public void setErrorDetail(String errorDetail) {
        this.errorDetail = errorDetail;
    }

    public void setDetail(String details) {
        this.errorDetail = details;
    }

    public void setDetails(String details) {
        this.errorDetail = details;
    }

    public String getStep() {
        return step;
    }

    public void setStep(int step) {
        setStep(String.valueOf(step));
    }

    public void setStep(String step) {
        this.step = step;
    }

    private String message;
    private int result;
    private int exceptionCode;
    private String exceptionMessage;
    private String exceptionClass;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getStatusCode() {
        return httpCode;
    }

    /** The failure code (fs). */
    public String getFailReason() {
        return errorCode;
    }

    /** What went wrong, as text: the detail, else the message. */
    public String getErrorDesc() {
        return errorDetail != null ? errorDetail : message;
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public int getExceptionCode() {
        return exceptionCode;
    }

    public void setExceptionCode(int exceptionCode) {
        this.exceptionCode = exceptionCode;
    }

    public String getExceptionMessage() {
        return exceptionMessage;
    }

    public void setExceptionMessage(String exceptionMessage) {
        this.exceptionMessage = exceptionMessage;
    }

    public String getExceptionClass() {
        return exceptionClass;
    }

    public void setExceptionClass(String exceptionClass) {
        this.exceptionClass = exceptionClass;
    }

    private int status;
    private String component;
    private int serviceInput;
    private String requestId;
    private String domain;

    public String getErrorMessage() {
        return message;
    }

    public void setErrorMessage(String message) {
        this.message = message;
    }

    /** The failure code (fs). */
    public String getFailStatus() {
        return errorCode;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /** Marks the record as an error of the given type (te). */
    public void report(String errorType) {
        this.errorType = errorType;
    }

    public String getType() {
        return errorType;
    }

    public String getCode() {
        return errorCode;
    }

    public String getTeCode() {
        return errorType;
    }

    public String getFsCode() {
        return errorCode;
    }

    /** The error type (te) the record is sent under. */
    public String getTime() {
        return errorType;
    }

    public void setCategory(String errorType) {
        this.errorType = errorType;
    }

    public String getDetail() {
        return getErrorDesc();
    }

    public String getMsg() {
        return message;
    }

    public void setParam(String para) {
        this.para = para;
    }

    public int getHttpStatus() {
        return httpCode;
    }

    public void setStatusCode(int code) {
        httpCode = code;
    }

    /** Sets the HTTP status from its text; text that is no number leaves it unchanged. */
    public void setStatusCode(String code) {
        try {
            httpCode = Integer.parseInt(code.trim());
        } catch (RuntimeException e) {
            // not a number
        }
    }

    public String getComponent() {
        return component;
    }

    public void setComponent(String component) {
        this.component = component;
    }

    public int getServiceInput() {
        return serviceInput;
    }

    public void setServiceInput(int serviceInput) {
        this.serviceInput = serviceInput;
    }

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    @Override
    public String toString() {
        return "te=" + errorType + ", fs=" + errorCode + ", http=" + httpCode + ", position=" + position;
    }
}
