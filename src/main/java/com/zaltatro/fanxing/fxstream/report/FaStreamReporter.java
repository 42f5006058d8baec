/*
 * Turns stream lifecycle callbacks into APM telemetry. Each SourceObserver method passes
 * report.intWord to the inherited resolver. Only inside the resolver's onResolved callback does it
 * log a debug line and copy ReservedWords fields, the resolved tab, the client type and
 * getUserId() into the ApmReporter2 singleton. The class holds no fields of its own; it relies on
 * the resolver and getUserId() from StreamReporterBase. onStart feeds
 * APM_FX_VIDEO_STREAM_RATE_NEW, onTry feeds APM_FX_VIDEO_CORE_BLOCK_RATE and onCase feeds
 * APM_FX_VIDEO_CORE_STUCK_RATE, while the other six callbacks each feed both enter-room keys. The
 * events differ mainly in whether and how "fs" is added, and in the buffer, "sbr" and stuck-only
 * fields.
 */
package com.zaltatro.fanxing.fxstream.report;

import android.util.Log;

import com.zaltatro.common.apm.ApmDataEnum;
import com.zaltatro.common.apm.ApmReporter2;
import com.zaltatro.fanxing.allinone.base.fastream.entity.keywords.ReservedWords;
import com.zaltatro.fanxing.allinone.base.fastream.core.source.StreamDataSource;
import com.zaltatro.fanxing.fxstream.core.StreamRoomResolver;

/**
 * Forwards StreamDataSource observer events to ApmReporter2. Each callback turns one
 * ReservedWords into one or two APM events keyed by ApmDataEnum. The rule every method keeps is
 * that all put calls for an event key come before startRecord for that key. Field names such as
 * "room_id", "para1" and "state_1" are sent as literal keys, so renaming one changes what the
 * receiving side gets.
 */
public class FaStreamReporter extends StreamReporterBase implements StreamDataSource.SourceObserver {
    /**
     * Hands the resolver to StreamReporterBase, and every callback reads it back as the inherited
     * resolver field. All puts happen inside onResolved, so a resolver that never calls back means
     * this reporter sends nothing at all.
     */
    public FaStreamReporter(StreamRoomResolver resolver) {
        super(resolver);
    }

    /**
     * Builds one APM_FX_VIDEO_STREAM_RATE_NEW event. The anonymous callback captures the report
     * reference, not its field values, so the fields are read when onResolved runs rather than
     * when onStart is called. If a caller changes the same ReservedWords object in between, the
     * changed values are what get sent. The same capture rule applies to every method below.
     */
    @Override
    public void onStart(final ReservedWords report) {
        // report.intWord does double duty: it is the key given to resolveTab and later the value
        // sent as "room_id". That way the tab and client type describe the same room the event
        // reports.
        resolver.resolveTab(report.intWord, new StreamRoomResolver.ResolveCallback() {
            @Override
            public void onResolved(String tab, int videoClientType) {
                // Debug output only, prefixed with the current thread name so a maintainer can see
                // which thread the resolver called back on; nothing here feeds the APM event.
                Log.d("FAStreamReporter", Thread.currentThread().getName() + " 进房拉流失败率 typeid=43074 isOK=" + report.doFlag + ", fs=" + report.tryWord + ", time=" + report.floatWord+",roomId="+report.intWord + ",tab=" + tab + ", streamId=" + report.caseWord+",clientType="+videoClientType);
                // The pass/fail flag is put first. doFlag false is also what switches on the extra
                // "position" and "fs" fields further down.
                ApmReporter2.getInstance().putFlag(ApmDataEnum.APM_FX_VIDEO_STREAM_RATE_NEW, report.doFlag);
                ApmReporter2.getInstance().putString(ApmDataEnum.APM_FX_VIDEO_STREAM_RATE_NEW, "tab", tab);
                ApmReporter2.getInstance().putValue(ApmDataEnum.APM_FX_VIDEO_STREAM_RATE_NEW, "room_id", report.intWord);
                ApmReporter2.getInstance().putValue(ApmDataEnum.APM_FX_VIDEO_STREAM_RATE_NEW, "datetime", report.floatWord);
                ApmReporter2.getInstance().putString(ApmDataEnum.APM_FX_VIDEO_STREAM_RATE_NEW, "streamid", report.caseWord);
                ApmReporter2.getInstance().putValue(ApmDataEnum.APM_FX_VIDEO_STREAM_RATE_NEW, "para1", report.gotoWord);
                // The user id becomes text through string concatenation, so whatever getUserId()
                // returns is sent in its string form, e.g. 12345 becomes "12345". The other events
                // build "uid" the same way.
                ApmReporter2.getInstance().putString(ApmDataEnum.APM_FX_VIDEO_STREAM_RATE_NEW, "uid", "" + getUserId());
                // tryWord goes out unchanged as "para". On a failed start it is also parsed into
                // "fs" below, so the two fields can differ in form for the same input.
                ApmReporter2.getInstance().putString(ApmDataEnum.APM_FX_VIDEO_STREAM_RATE_NEW, "para", report.tryWord);
                ApmReporter2.getInstance().putValue(ApmDataEnum.APM_FX_VIDEO_STREAM_RATE_NEW, "para2", report.elseWord);
                ApmReporter2.getInstance().putValue(ApmDataEnum.APM_FX_VIDEO_STREAM_RATE_NEW, "ad_ind", report.byteWord);
                ApmReporter2.getInstance().putValue(ApmDataEnum.APM_FX_VIDEO_STREAM_RATE_NEW, "state_1", report.catchWord);
                ApmReporter2.getInstance().putValue(ApmDataEnum.APM_FX_VIDEO_STREAM_RATE_NEW, "state_2", report.breakWord);
                ApmReporter2.getInstance().putValue(ApmDataEnum.APM_FX_VIDEO_STREAM_RATE_NEW, "sty", report.forWord);
                // The resolved client type is sent as text via String.valueOf, e.g. 2 becomes "2".
                // Every event in this class sends "m_type" in this form.
                ApmReporter2.getInstance().putString(ApmDataEnum.APM_FX_VIDEO_STREAM_RATE_NEW, "m_type", String.valueOf(videoClientType));
                // Only a failed start carries the failure fields; a successful one sends neither
                // "position" nor "fs".
                if (!report.doFlag) {
                    // Starts at 0 so that a failed parse leaves 0. The catch block does not
                    // assign, so Java also needs this definite value before the later use.
                    int fsValue = 0;
                    try {
                        // Integer.parseInt accepts only an optional sign followed by decimal
                        // digits, so "12" gives 12, "-3" gives -3 and "007" gives 7. Null, text
                        // with spaces, a decimal point or a number beyond the int range all throw.
                        // Because the catch takes any Exception, fsValue then stays 0.
                        fsValue = Integer.parseInt(report.tryWord);
                    } catch (Exception e) {
                        // a non-numeric value is reported as 0
                    }
                    // "position" is the fixed string "01" for every failed start; nothing from
                    // report feeds it.
                    ApmReporter2.getInstance().putString(ApmDataEnum.APM_FX_VIDEO_STREAM_RATE_NEW, "position", "01");
                    // The parsed number goes back to text, so a tryWord of "007" is reported as
                    // "7" and "abc" as "0", while "para" above keeps the raw tryWord.
                    ApmReporter2.getInstance().putString(ApmDataEnum.APM_FX_VIDEO_STREAM_RATE_NEW, "fs", String.valueOf(fsValue));
                }
                // Sits after the conditional block so that a failed start's "position" and "fs"
                // are already put when the record starts. Moving it above the if would put those
                // two fields after startRecord for this key.
                ApmReporter2.getInstance().startRecord(ApmDataEnum.APM_FX_VIDEO_STREAM_RATE_NEW);
            }
        });
    }

    /**
     * Reports one callback as two events with the same field set, first
     * APM_FX_VIDEO_ENTER_ROOM_COUNT and then APM_FX_VIDEO_NEW_ENTER_ROOM_COUNT. This method sends
     * no "fs" field, whatever doFlag is.
     */
    @Override
    public void onByte(final ReservedWords report) {
        resolver.resolveTab(report.intWord, new StreamRoomResolver.ResolveCallback() {
            @Override
            public void onResolved(String tab, int videoClientType) {
                // Two debug lines that differ only in their typeid text, one per event sent below.
                Log.d("FAStreamReporter", Thread.currentThread().getName() + " reportEnterRoomCount typeid=43070 isOk=" + report.doFlag + ",roomId=" + report.intWord + ",tab=" + tab + ", streamId=" + report.caseWord+",clientType="+videoClientType);
                Log.d("FAStreamReporter", Thread.currentThread().getName() + " reportEnterRoomCount typeid=43170 isOk=" + report.doFlag + ",roomId=" + report.intWord + ",tab=" + tab + ", streamId=" + report.caseWord+",clientType="+videoClientType);
                // The first event gets all its fields and then its startRecord before any field of
                // the second event is put.
                ApmReporter2.getInstance().putFlag(ApmDataEnum.APM_FX_VIDEO_ENTER_ROOM_COUNT, report.doFlag);
                ApmReporter2.getInstance().putString(ApmDataEnum.APM_FX_VIDEO_ENTER_ROOM_COUNT, "tab", tab);
                ApmReporter2.getInstance().putValue(ApmDataEnum.APM_FX_VIDEO_ENTER_ROOM_COUNT, "room_id", report.intWord);
                ApmReporter2.getInstance().putValue(ApmDataEnum.APM_FX_VIDEO_ENTER_ROOM_COUNT, "datetime", report.floatWord);
                ApmReporter2.getInstance().putString(ApmDataEnum.APM_FX_VIDEO_ENTER_ROOM_COUNT, "streamid", report.caseWord);
                ApmReporter2.getInstance().putString(ApmDataEnum.APM_FX_VIDEO_ENTER_ROOM_COUNT, "para", report.tryWord);
                ApmReporter2.getInstance().putString(ApmDataEnum.APM_FX_VIDEO_ENTER_ROOM_COUNT, "uid", "" + getUserId());
                ApmReporter2.getInstance().putValue(ApmDataEnum.APM_FX_VIDEO_ENTER_ROOM_COUNT, "para2", report.elseWord);
                ApmReporter2.getInstance().putValue(ApmDataEnum.APM_FX_VIDEO_ENTER_ROOM_COUNT, "para1", report.gotoWord);
                ApmReporter2.getInstance().putValue(ApmDataEnum.APM_FX_VIDEO_ENTER_ROOM_COUNT, "ad_ind", report.byteWord);
                ApmReporter2.getInstance().putValue(ApmDataEnum.APM_FX_VIDEO_ENTER_ROOM_COUNT, "state_1", report.catchWord);
                ApmReporter2.getInstance().putValue(ApmDataEnum.APM_FX_VIDEO_ENTER_ROOM_COUNT, "state_2", report.breakWord);
                ApmReporter2.getInstance().putValue(ApmDataEnum.APM_FX_VIDEO_ENTER_ROOM_COUNT, "sty", report.forWord);
                ApmReporter2.getInstance().putString(ApmDataEnum.APM_FX_VIDEO_ENTER_ROOM_COUNT, "m_type", String.valueOf(videoClientType));
                // The first event is started here, before the second event's fields exist. An
                // exception thrown while filling the second event therefore leaves the first one
                // already started. onNew and onIf follow the same sequential layout.
                ApmReporter2.getInstance().startRecord(ApmDataEnum.APM_FX_VIDEO_ENTER_ROOM_COUNT);
                // The second event repeats every field of the first under its own key, and nothing
                // is copied between them. A field added to the first block must also be added here
                // to keep the two events in step.
                ApmReporter2.getInstance().putFlag(ApmDataEnum.APM_FX_VIDEO_NEW_ENTER_ROOM_COUNT, report.doFlag);
                ApmReporter2.getInstance().putString(ApmDataEnum.APM_FX_VIDEO_NEW_ENTER_ROOM_COUNT, "tab", tab);
                ApmReporter2.getInstance().putValue(ApmDataEnum.APM_FX_VIDEO_NEW_ENTER_ROOM_COUNT, "room_id", report.intWord);
                ApmReporter2.getInstance().putValue(ApmDataEnum.APM_FX_VIDEO_NEW_ENTER_ROOM_COUNT, "datetime", report.floatWord);
                ApmReporter2.getInstance().putString(ApmDataEnum.APM_FX_VIDEO_NEW_ENTER_ROOM_COUNT, "streamid", report.caseWord);
                ApmReporter2.getInstance().putString(ApmDataEnum.APM_FX_VIDEO_NEW_ENTER_ROOM_COUNT, "para", report.tryWord);
                ApmReporter2.getInstance().putString(ApmDataEnum.APM_FX_VIDEO_NEW_ENTER_ROOM_COUNT, "uid", "" + getUserId());
                ApmReporter2.getInstance().putValue(ApmDataEnum.APM_FX_VIDEO_NEW_ENTER_ROOM_COUNT, "para2", report.elseWord);
                ApmReporter2.getInstance().putValue(ApmDataEnum.APM_FX_VIDEO_NEW_ENTER_ROOM_COUNT, "para1", report.gotoWord);
                ApmReporter2.getInstance().putValue(ApmDataEnum.APM_FX_VIDEO_NEW_ENTER_ROOM_COUNT, "ad_ind", report.byteWord);
                ApmReporter2.getInstance().putValue(ApmDataEnum.APM_FX_VIDEO_NEW_ENTER_ROOM_COUNT, "state_1", report.catchWord);
                ApmReporter2.getInstance().putValue(ApmDataEnum.APM_FX_VIDEO_NEW_ENTER_ROOM_COUNT, "state_2", report.breakWord);
                ApmReporter2.getInstance().putValue(ApmDataEnum.APM_FX_VIDEO_NEW_ENTER_ROOM_COUNT, "sty", report.forWord);
                ApmReporter2.getInstance().putString(ApmDataEnum.APM_FX_VIDEO_NEW_ENTER_ROOM_COUNT, "m_type", String.valueOf(videoClientType));
                ApmReporter2.getInstance().startRecord(ApmDataEnum.APM_FX_VIDEO_NEW_ENTER_ROOM_COUNT);
            }
        });
    }

    /**
     * Sends the same two enter-room events as onByte, with the same base fields. It adds "fs" from
     * throwWord on failure and starts both records only at the very end. onInt is laid out the
     * same way.
     */
    @Override
    public void onChar(final ReservedWords report) {
        resolver.resolveTab(report.intWord, new StreamRoomResolver.ResolveCallback() {
            @Override
            public void onResolved(String tab, int videoClientType) {
                Log.d("FAStreamReporter", Thread.currentThread().getName() + " reportValidEnterRoomCount typeid=43070 isOk=" + report.doFlag + ",roomId=" + report.intWord + ",tab=" + tab + ", streamId=" + report.caseWord+",clientType="+videoClientType);
                Log.d("FAStreamReporter", Thread.currentThread().getName() + " reportValidEnterRoomCount typeid=43170 isOk=" + report.doFlag + ",roomId=" + report.intWord + ",tab=" + tab + ", streamId=" + report.caseWord+",clientType="+videoClientType);
                // Both field blocks are filled before either record starts, because the
                // conditional "fs" puts below target both keys at once.
                ApmReporter2.getInstance().putFlag(ApmDataEnum.APM_FX_VIDEO_ENTER_ROOM_COUNT, report.doFlag);
                ApmReporter2.getInstance().putString(ApmDataEnum.APM_FX_VIDEO_ENTER_ROOM_COUNT, "tab", tab);
                ApmReporter2.getInstance().putValue(ApmDataEnum.APM_FX_VIDEO_ENTER_ROOM_COUNT, "room_id", report.intWord);
                ApmReporter2.getInstance().putValue(ApmDataEnum.APM_FX_VIDEO_ENTER_ROOM_COUNT, "datetime", report.floatWord);
                ApmReporter2.getInstance().putString(ApmDataEnum.APM_FX_VIDEO_ENTER_ROOM_COUNT, "streamid", report.caseWord);
                ApmReporter2.getInstance().putString(ApmDataEnum.APM_FX_VIDEO_ENTER_ROOM_COUNT, "para", report.tryWord);
                ApmReporter2.getInstance().putString(ApmDataEnum.APM_FX_VIDEO_ENTER_ROOM_COUNT, "uid", "" + getUserId());
                ApmReporter2.getInstance().putValue(ApmDataEnum.APM_FX_VIDEO_ENTER_ROOM_COUNT, "para2", report.elseWord);
                ApmReporter2.getInstance().putValue(ApmDataEnum.APM_FX_VIDEO_ENTER_ROOM_COUNT, "para1", report.gotoWord);
                ApmReporter2.getInstance().putValue(ApmDataEnum.APM_FX_VIDEO_ENTER_ROOM_COUNT, "ad_ind", report.byteWord);
                ApmReporter2.getInstance().putValue(ApmDataEnum.APM_FX_VIDEO_ENTER_ROOM_COUNT, "state_1", report.catchWord);
                ApmReporter2.getInstance().putValue(ApmDataEnum.APM_FX_VIDEO_ENTER_ROOM_COUNT, "state_2", report.breakWord);
                ApmReporter2.getInstance().putValue(ApmDataEnum.APM_FX_VIDEO_ENTER_ROOM_COUNT, "sty", report.forWord);
                ApmReporter2.getInstance().putString(ApmDataEnum.APM_FX_VIDEO_ENTER_ROOM_COUNT, "m_type", String.valueOf(videoClientType));
                // The second key gets its full field set here, still before either startRecord.
                ApmReporter2.getInstance().putFlag(ApmDataEnum.APM_FX_VIDEO_NEW_ENTER_ROOM_COUNT, report.doFlag);
                ApmReporter2.getInstance().putString(ApmDataEnum.APM_FX_VIDEO_NEW_ENTER_ROOM_COUNT, "tab", tab);
                ApmReporter2.getInstance().putValue(ApmDataEnum.APM_FX_VIDEO_NEW_ENTER_ROOM_COUNT, "room_id", report.intWord);
                ApmReporter2.getInstance().putValue(ApmDataEnum.APM_FX_VIDEO_NEW_ENTER_ROOM_COUNT, "datetime", report.floatWord);
                ApmReporter2.getInstance().putString(ApmDataEnum.APM_FX_VIDEO_NEW_ENTER_ROOM_COUNT, "streamid", report.caseWord);
                ApmReporter2.getInstance().putString(ApmDataEnum.APM_FX_VIDEO_NEW_ENTER_ROOM_COUNT, "para", report.tryWord);
                ApmReporter2.getInstance().putString(ApmDataEnum.APM_FX_VIDEO_NEW_ENTER_ROOM_COUNT, "uid", "" + getUserId());
                ApmReporter2.getInstance().putValue(ApmDataEnum.APM_FX_VIDEO_NEW_ENTER_ROOM_COUNT, "para2", report.elseWord);
                ApmReporter2.getInstance().putValue(ApmDataEnum.APM_FX_VIDEO_NEW_ENTER_ROOM_COUNT, "para1", report.gotoWord);
                ApmReporter2.getInstance().putValue(ApmDataEnum.APM_FX_VIDEO_NEW_ENTER_ROOM_COUNT, "ad_ind", report.byteWord);
                ApmReporter2.getInstance().putValue(ApmDataEnum.APM_FX_VIDEO_NEW_ENTER_ROOM_COUNT, "state_1", report.catchWord);
                ApmReporter2.getInstance().putValue(ApmDataEnum.APM_FX_VIDEO_NEW_ENTER_ROOM_COUNT, "state_2", report.breakWord);
                ApmReporter2.getInstance().putValue(ApmDataEnum.APM_FX_VIDEO_NEW_ENTER_ROOM_COUNT, "sty", report.forWord);
                ApmReporter2.getInstance().putString(ApmDataEnum.APM_FX_VIDEO_NEW_ENTER_ROOM_COUNT, "m_type", String.valueOf(videoClientType));
                // On failure throwWord is sent as "fs" to both events as it is, unlike onStart,
                // which parses it and adds "position". On success neither event carries "fs".
                if (!report.doFlag) {
                    ApmReporter2.getInstance().putValue(ApmDataEnum.APM_FX_VIDEO_ENTER_ROOM_COUNT, "fs", report.throwWord);
                    ApmReporter2.getInstance().putValue(ApmDataEnum.APM_FX_VIDEO_NEW_ENTER_ROOM_COUNT, "fs", report.throwWord);
                }
                // Both starts must stay after the if block; starting either one earlier would
                // leave its "fs" put after the record began.
                ApmReporter2.getInstance().startRecord(ApmDataEnum.APM_FX_VIDEO_ENTER_ROOM_COUNT);
                ApmReporter2.getInstance().startRecord(ApmDataEnum.APM_FX_VIDEO_NEW_ENTER_ROOM_COUNT);
            }
        });
    }

    /**
     * Uses the same field set, the same conditional "fs" and the same end-of-method start order as
     * onChar; only the debug text differs.
     */
    @Override
    public void onInt(final ReservedWords report) {
        resolver.resolveTab(report.intWord, new StreamRoomResolver.ResolveCallback() {
            @Override
            public void onResolved(String tab, int videoClientType) {
                // These two debug lines differ only in typeid text and in the spelling of the
                // isOK/isOk label; the values logged are the same.
                Log.d("FAStreamReporter", Thread.currentThread().getName() + " reportInvalidExitRoom typeid=43070 isOK=" + report.doFlag + ",roomId="+report.intWord+",tab=" + tab + ", streamId=" + report.caseWord+",clientType="+videoClientType);
                Log.d("FAStreamReporter", Thread.currentThread().getName() + " reportInvalidExitRoom typeid=43170 isOk=" + report.doFlag + ",roomId=" + report.intWord + ",tab=" + tab + ", streamId=" + report.caseWord+",clientType="+videoClientType);
                // Field values and order match onChar line for line, so a change to one of these
                // two methods usually has to be repeated in the other.
                ApmReporter2.getInstance().putFlag(ApmDataEnum.APM_FX_VIDEO_ENTER_ROOM_COUNT, report.doFlag);
                ApmReporter2.getInstance().putString(ApmDataEnum.APM_FX_VIDEO_ENTER_ROOM_COUNT, "tab", tab);
                ApmReporter2.getInstance().putValue(ApmDataEnum.APM_FX_VIDEO_ENTER_ROOM_COUNT, "room_id", report.intWord);
                ApmReporter2.getInstance().putValue(ApmDataEnum.APM_FX_VIDEO_ENTER_ROOM_COUNT, "datetime", report.floatWord);
                ApmReporter2.getInstance().putString(ApmDataEnum.APM_FX_VIDEO_ENTER_ROOM_COUNT, "streamid", report.caseWord);
                ApmReporter2.getInstance().putString(ApmDataEnum.APM_FX_VIDEO_ENTER_ROOM_COUNT, "para", report.tryWord);
                ApmReporter2.getInstance().putString(ApmDataEnum.APM_FX_VIDEO_ENTER_ROOM_COUNT, "uid", "" + getUserId());
                ApmReporter2.getInstance().putValue(ApmDataEnum.APM_FX_VIDEO_ENTER_ROOM_COUNT, "para2", report.elseWord);
                ApmReporter2.getInstance().putValue(ApmDataEnum.APM_FX_VIDEO_ENTER_ROOM_COUNT, "para1", report.gotoWord);
                ApmReporter2.getInstance().putValue(ApmDataEnum.APM_FX_VIDEO_ENTER_ROOM_COUNT, "ad_ind", report.byteWord);
                ApmReporter2.getInstance().putValue(ApmDataEnum.APM_FX_VIDEO_ENTER_ROOM_COUNT, "state_1", report.catchWord);
                ApmReporter2.getInstance().putValue(ApmDataEnum.APM_FX_VIDEO_ENTER_ROOM_COUNT, "state_2", report.breakWord);
                ApmReporter2.getInstance().putValue(ApmDataEnum.APM_FX_VIDEO_ENTER_ROOM_COUNT, "sty", report.forWord);
                ApmReporter2.getInstance().putString(ApmDataEnum.APM_FX_VIDEO_ENTER_ROOM_COUNT, "m_type", String.valueOf(videoClientType));
                ApmReporter2.getInstance().putFlag(ApmDataEnum.APM_FX_VIDEO_NEW_ENTER_ROOM_COUNT, report.doFlag);
                ApmReporter2.getInstance().putString(ApmDataEnum.APM_FX_VIDEO_NEW_ENTER_ROOM_COUNT, "tab", tab);
                ApmReporter2.getInstance().putValue(ApmDataEnum.APM_FX_VIDEO_NEW_ENTER_ROOM_COUNT, "room_id", report.intWord);
                ApmReporter2.getInstance().putValue(ApmDataEnum.APM_FX_VIDEO_NEW_ENTER_ROOM_COUNT, "datetime", report.floatWord);
                ApmReporter2.getInstance().putString(ApmDataEnum.APM_FX_VIDEO_NEW_ENTER_ROOM_COUNT, "streamid", report.caseWord);
                ApmReporter2.getInstance().putString(ApmDataEnum.APM_FX_VIDEO_NEW_ENTER_ROOM_COUNT, "para", report.tryWord);
                ApmReporter2.getInstance().putString(ApmDataEnum.APM_FX_VIDEO_NEW_ENTER_ROOM_COUNT, "uid", "" + getUserId());
                ApmReporter2.getInstance().putValue(ApmDataEnum.APM_FX_VIDEO_NEW_ENTER_ROOM_COUNT, "para2", report.elseWord);
                ApmReporter2.getInstance().putValue(ApmDataEnum.APM_FX_VIDEO_NEW_ENTER_ROOM_COUNT, "para1", report.gotoWord);
                ApmReporter2.getInstance().putValue(ApmDataEnum.APM_FX_VIDEO_NEW_ENTER_ROOM_COUNT, "ad_ind", report.byteWord);
                ApmReporter2.getInstance().putValue(ApmDataEnum.APM_FX_VIDEO_NEW_ENTER_ROOM_COUNT, "state_1", report.catchWord);
                ApmReporter2.getInstance().putValue(ApmDataEnum.APM_FX_VIDEO_NEW_ENTER_ROOM_COUNT, "state_2", report.breakWord);
                ApmReporter2.getInstance().putValue(ApmDataEnum.APM_FX_VIDEO_NEW_ENTER_ROOM_COUNT, "sty", report.forWord);
                ApmReporter2.getInstance().putString(ApmDataEnum.APM_FX_VIDEO_NEW_ENTER_ROOM_COUNT, "m_type", String.valueOf(videoClientType));
                // A failure adds throwWord as "fs" to both keys; a success leaves "fs" off both
                // events.
                if (!report.doFlag) {
                    ApmReporter2.getInstance().putValue(ApmDataEnum.APM_FX_VIDEO_ENTER_ROOM_COUNT, "fs", report.throwWord);
                    ApmReporter2.getInstance().putValue(ApmDataEnum.APM_FX_VIDEO_NEW_ENTER_ROOM_COUNT, "fs", report.throwWord);
                }
                // The starts wait until after the failure block, as in onChar, because both keys
                // may still receive "fs" up to this point.
                ApmReporter2.getInstance().startRecord(ApmDataEnum.APM_FX_VIDEO_ENTER_ROOM_COUNT);
                ApmReporter2.getInstance().startRecord(ApmDataEnum.APM_FX_VIDEO_NEW_ENTER_ROOM_COUNT);
            }
        });
    }

    /**
     * Sends the same two events, with the same fields and the same start-each-after-its-own-block
     * layout as onByte, and no "fs".
     */
    @Override
    public void onNew(final ReservedWords report) {
        resolver.resolveTab(report.intWord, new StreamRoomResolver.ResolveCallback() {
            @Override
            public void onResolved(String tab, int videoClientType) {
                Log.d("FAStreamReporter", Thread.currentThread().getName() + " reportExitRoom typeid=43070 isOk=" + report.doFlag + ",roomId=" + report.intWord + ",tab=" + tab + ", streamId=" + report.caseWord+",clientType="+videoClientType);
                Log.d("FAStreamReporter", Thread.currentThread().getName() + " reportExitRoom typeid=43170 isOk=" + report.doFlag + ",roomId=" + report.intWord + ",tab=" + tab + ", streamId=" + report.caseWord+",clientType="+videoClientType);
                // The first key is filled and then started at the end of this block, before the
                // second key is touched.
                ApmReporter2.getInstance().putFlag(ApmDataEnum.APM_FX_VIDEO_ENTER_ROOM_COUNT, report.doFlag);
                ApmReporter2.getInstance().putString(ApmDataEnum.APM_FX_VIDEO_ENTER_ROOM_COUNT, "tab", tab);
                ApmReporter2.getInstance().putValue(ApmDataEnum.APM_FX_VIDEO_ENTER_ROOM_COUNT, "room_id", report.intWord);
                ApmReporter2.getInstance().putValue(ApmDataEnum.APM_FX_VIDEO_ENTER_ROOM_COUNT, "datetime", report.floatWord);
                ApmReporter2.getInstance().putString(ApmDataEnum.APM_FX_VIDEO_ENTER_ROOM_COUNT, "streamid", report.caseWord);
                ApmReporter2.getInstance().putString(ApmDataEnum.APM_FX_VIDEO_ENTER_ROOM_COUNT, "para", report.tryWord);
                ApmReporter2.getInstance().putString(ApmDataEnum.APM_FX_VIDEO_ENTER_ROOM_COUNT, "uid", "" + getUserId());
                ApmReporter2.getInstance().putValue(ApmDataEnum.APM_FX_VIDEO_ENTER_ROOM_COUNT, "para2", report.elseWord);
                ApmReporter2.getInstance().putValue(ApmDataEnum.APM_FX_VIDEO_ENTER_ROOM_COUNT, "para1", report.gotoWord);
                ApmReporter2.getInstance().putValue(ApmDataEnum.APM_FX_VIDEO_ENTER_ROOM_COUNT, "ad_ind", report.byteWord);
                ApmReporter2.getInstance().putValue(ApmDataEnum.APM_FX_VIDEO_ENTER_ROOM_COUNT, "state_1", report.catchWord);
                ApmReporter2.getInstance().putValue(ApmDataEnum.APM_FX_VIDEO_ENTER_ROOM_COUNT, "state_2", report.breakWord);
                ApmReporter2.getInstance().putValue(ApmDataEnum.APM_FX_VIDEO_ENTER_ROOM_COUNT, "sty", report.forWord);
                ApmReporter2.getInstance().putString(ApmDataEnum.APM_FX_VIDEO_ENTER_ROOM_COUNT, "m_type", String.valueOf(videoClientType));
                // Starting here means the first event's record is already begun before any put for
                // APM_FX_VIDEO_NEW_ENTER_ROOM_COUNT runs.
                ApmReporter2.getInstance().startRecord(ApmDataEnum.APM_FX_VIDEO_ENTER_ROOM_COUNT);
                ApmReporter2.getInstance().putFlag(ApmDataEnum.APM_FX_VIDEO_NEW_ENTER_ROOM_COUNT, report.doFlag);
                ApmReporter2.getInstance().putString(ApmDataEnum.APM_FX_VIDEO_NEW_ENTER_ROOM_COUNT, "tab", tab);
                ApmReporter2.getInstance().putValue(ApmDataEnum.APM_FX_VIDEO_NEW_ENTER_ROOM_COUNT, "room_id", report.intWord);
                ApmReporter2.getInstance().putValue(ApmDataEnum.APM_FX_VIDEO_NEW_ENTER_ROOM_COUNT, "datetime", report.floatWord);
                ApmReporter2.getInstance().putString(ApmDataEnum.APM_FX_VIDEO_NEW_ENTER_ROOM_COUNT, "streamid", report.caseWord);
                ApmReporter2.getInstance().putString(ApmDataEnum.APM_FX_VIDEO_NEW_ENTER_ROOM_COUNT, "para", report.tryWord);
                ApmReporter2.getInstance().putString(ApmDataEnum.APM_FX_VIDEO_NEW_ENTER_ROOM_COUNT, "uid", "" + getUserId());
                ApmReporter2.getInstance().putValue(ApmDataEnum.APM_FX_VIDEO_NEW_ENTER_ROOM_COUNT, "para2", report.elseWord);
                ApmReporter2.getInstance().putValue(ApmDataEnum.APM_FX_VIDEO_NEW_ENTER_ROOM_COUNT, "para1", report.gotoWord);
                ApmReporter2.getInstance().putValue(ApmDataEnum.APM_FX_VIDEO_NEW_ENTER_ROOM_COUNT, "ad_ind", report.byteWord);
                ApmReporter2.getInstance().putValue(ApmDataEnum.APM_FX_VIDEO_NEW_ENTER_ROOM_COUNT, "state_1", report.catchWord);
                ApmReporter2.getInstance().putValue(ApmDataEnum.APM_FX_VIDEO_NEW_ENTER_ROOM_COUNT, "state_2", report.breakWord);
                ApmReporter2.getInstance().putValue(ApmDataEnum.APM_FX_VIDEO_NEW_ENTER_ROOM_COUNT, "sty", report.forWord);
                ApmReporter2.getInstance().putString(ApmDataEnum.APM_FX_VIDEO_NEW_ENTER_ROOM_COUNT, "m_type", String.valueOf(videoClientType));
                ApmReporter2.getInstance().startRecord(ApmDataEnum.APM_FX_VIDEO_NEW_ENTER_ROOM_COUNT);
            }
        });
    }

    /**
     * Sends both enter-room events with "fs" taken from throwWord regardless of doFlag, so a call
     * with doFlag true carries it too. It is also the only method in the class that sends no "sty"
     * field.
     */
    @Override
    public void onFor(final ReservedWords report) {
        resolver.resolveTab(report.intWord, new StreamRoomResolver.ResolveCallback() {
            @Override
            public void onResolved(String tab, int videoClientType) {
                Log.d("FAStreamReporter", Thread.currentThread().getName() + " onFailEnterRoom typeid=43070 isOk=" + report.doFlag + ",roomId=" + report.intWord + ",tab=" + tab + ", streamId=" + report.caseWord+",clientType="+videoClientType);
                Log.d("FAStreamReporter", Thread.currentThread().getName() + " onFailEnterRoom typeid=43170 isOK=" + report.doFlag + ",roomId=" + report.intWord + ",tab=" + tab + ", streamId=" + report.caseWord+",clientType="+videoClientType);
                // The field order here inserts "fs" right after "uid", which is earlier than in
                // the other enter-room methods.
                ApmReporter2.getInstance().putFlag(ApmDataEnum.APM_FX_VIDEO_ENTER_ROOM_COUNT, report.doFlag);
                ApmReporter2.getInstance().putString(ApmDataEnum.APM_FX_VIDEO_ENTER_ROOM_COUNT, "tab", tab);
                ApmReporter2.getInstance().putValue(ApmDataEnum.APM_FX_VIDEO_ENTER_ROOM_COUNT, "room_id", report.intWord);
                ApmReporter2.getInstance().putValue(ApmDataEnum.APM_FX_VIDEO_ENTER_ROOM_COUNT, "datetime", report.floatWord);
                ApmReporter2.getInstance().putString(ApmDataEnum.APM_FX_VIDEO_ENTER_ROOM_COUNT, "streamid", report.caseWord);
                ApmReporter2.getInstance().putString(ApmDataEnum.APM_FX_VIDEO_ENTER_ROOM_COUNT, "para", report.tryWord);
                ApmReporter2.getInstance().putString(ApmDataEnum.APM_FX_VIDEO_ENTER_ROOM_COUNT, "uid", "" + getUserId());
                // Unconditional: unlike onChar and onInt, no doFlag check guards this put.
                ApmReporter2.getInstance().putValue(ApmDataEnum.APM_FX_VIDEO_ENTER_ROOM_COUNT, "fs", report.throwWord);
                ApmReporter2.getInstance().putValue(ApmDataEnum.APM_FX_VIDEO_ENTER_ROOM_COUNT, "para2", report.elseWord);
                ApmReporter2.getInstance().putValue(ApmDataEnum.APM_FX_VIDEO_ENTER_ROOM_COUNT, "para1", report.gotoWord);
                ApmReporter2.getInstance().putValue(ApmDataEnum.APM_FX_VIDEO_ENTER_ROOM_COUNT, "ad_ind", report.byteWord);
                ApmReporter2.getInstance().putValue(ApmDataEnum.APM_FX_VIDEO_ENTER_ROOM_COUNT, "state_1", report.catchWord);
                ApmReporter2.getInstance().putValue(ApmDataEnum.APM_FX_VIDEO_ENTER_ROOM_COUNT, "state_2", report.breakWord);
                // The list ends with "m_type"; forWord is not put as "sty" for either event in
                // this method.
                ApmReporter2.getInstance().putString(ApmDataEnum.APM_FX_VIDEO_ENTER_ROOM_COUNT, "m_type", String.valueOf(videoClientType));
                // The first event is started before the second event's fields, as in onByte.
                ApmReporter2.getInstance().startRecord(ApmDataEnum.APM_FX_VIDEO_ENTER_ROOM_COUNT);
                ApmReporter2.getInstance().putFlag(ApmDataEnum.APM_FX_VIDEO_NEW_ENTER_ROOM_COUNT, report.doFlag);
                ApmReporter2.getInstance().putString(ApmDataEnum.APM_FX_VIDEO_NEW_ENTER_ROOM_COUNT, "tab", tab);
                ApmReporter2.getInstance().putValue(ApmDataEnum.APM_FX_VIDEO_NEW_ENTER_ROOM_COUNT, "room_id", report.intWord);
                ApmReporter2.getInstance().putValue(ApmDataEnum.APM_FX_VIDEO_NEW_ENTER_ROOM_COUNT, "datetime", report.floatWord);
                ApmReporter2.getInstance().putString(ApmDataEnum.APM_FX_VIDEO_NEW_ENTER_ROOM_COUNT, "streamid", report.caseWord);
                ApmReporter2.getInstance().putString(ApmDataEnum.APM_FX_VIDEO_NEW_ENTER_ROOM_COUNT, "para", report.tryWord);
                ApmReporter2.getInstance().putString(ApmDataEnum.APM_FX_VIDEO_NEW_ENTER_ROOM_COUNT, "uid", "" + getUserId());
                // The same unconditional "fs" goes to the second key, at the same place in its
                // field order as for the first.
                ApmReporter2.getInstance().putValue(ApmDataEnum.APM_FX_VIDEO_NEW_ENTER_ROOM_COUNT, "fs", report.throwWord);
                ApmReporter2.getInstance().putValue(ApmDataEnum.APM_FX_VIDEO_NEW_ENTER_ROOM_COUNT, "para2", report.elseWord);
                ApmReporter2.getInstance().putValue(ApmDataEnum.APM_FX_VIDEO_NEW_ENTER_ROOM_COUNT, "para1", report.gotoWord);
                ApmReporter2.getInstance().putValue(ApmDataEnum.APM_FX_VIDEO_NEW_ENTER_ROOM_COUNT, "ad_ind", report.byteWord);
                ApmReporter2.getInstance().putValue(ApmDataEnum.APM_FX_VIDEO_NEW_ENTER_ROOM_COUNT, "state_1", report.catchWord);
                ApmReporter2.getInstance().putValue(ApmDataEnum.APM_FX_VIDEO_NEW_ENTER_ROOM_COUNT, "state_2", report.breakWord);
                ApmReporter2.getInstance().putString(ApmDataEnum.APM_FX_VIDEO_NEW_ENTER_ROOM_COUNT, "m_type", String.valueOf(videoClientType));
                ApmReporter2.getInstance().startRecord(ApmDataEnum.APM_FX_VIDEO_NEW_ENTER_ROOM_COUNT);
            }
        });
    }

    /**
     * Sends both enter-room events with the common field set. Only the second,
     * APM_FX_VIDEO_NEW_ENTER_ROOM_COUNT, also gets "sbr" from shortWord.
     */
    @Override
    public void onIf(final ReservedWords report) {
        resolver.resolveTab(report.intWord, new StreamRoomResolver.ResolveCallback() {
            @Override
            public void onResolved(String tab, int videoClientType) {
                Log.d("FAStreamReporter", Thread.currentThread().getName() + " reportEnterRoomStreamSuccess isOK=" + report.doFlag + ".typeid=43070 roomId=" + report.intWord + ",tab=" + tab + ", streamId=" + report.caseWord+",clientType="+videoClientType);
                // Only this second debug line includes shortWord, mirroring that only the second
                // event carries "sbr".
                Log.d("FAStreamReporter", Thread.currentThread().getName() + " reportEnterRoomStreamSuccess isOk=" + report.doFlag + ",typeid=43170 roomId=" + report.intWord + ",tab=" + tab + ",info=" + report.shortWord + ", streamId=" + report.caseWord+",clientType="+videoClientType);
                ApmReporter2.getInstance().putFlag(ApmDataEnum.APM_FX_VIDEO_ENTER_ROOM_COUNT, report.doFlag);
                ApmReporter2.getInstance().putString(ApmDataEnum.APM_FX_VIDEO_ENTER_ROOM_COUNT, "tab", tab);
                ApmReporter2.getInstance().putValue(ApmDataEnum.APM_FX_VIDEO_ENTER_ROOM_COUNT, "room_id", report.intWord);
                ApmReporter2.getInstance().putValue(ApmDataEnum.APM_FX_VIDEO_ENTER_ROOM_COUNT, "datetime", report.floatWord);
                ApmReporter2.getInstance().putString(ApmDataEnum.APM_FX_VIDEO_ENTER_ROOM_COUNT, "streamid", report.caseWord);
                ApmReporter2.getInstance().putString(ApmDataEnum.APM_FX_VIDEO_ENTER_ROOM_COUNT, "para", report.tryWord);
                ApmReporter2.getInstance().putString(ApmDataEnum.APM_FX_VIDEO_ENTER_ROOM_COUNT, "uid", "" + getUserId());
                ApmReporter2.getInstance().putValue(ApmDataEnum.APM_FX_VIDEO_ENTER_ROOM_COUNT, "para2", report.elseWord);
                ApmReporter2.getInstance().putValue(ApmDataEnum.APM_FX_VIDEO_ENTER_ROOM_COUNT, "para1", report.gotoWord);
                ApmReporter2.getInstance().putValue(ApmDataEnum.APM_FX_VIDEO_ENTER_ROOM_COUNT, "ad_ind", report.byteWord);
                ApmReporter2.getInstance().putValue(ApmDataEnum.APM_FX_VIDEO_ENTER_ROOM_COUNT, "state_1", report.catchWord);
                ApmReporter2.getInstance().putValue(ApmDataEnum.APM_FX_VIDEO_ENTER_ROOM_COUNT, "state_2", report.breakWord);
                ApmReporter2.getInstance().putValue(ApmDataEnum.APM_FX_VIDEO_ENTER_ROOM_COUNT, "sty", report.forWord);
                ApmReporter2.getInstance().putString(ApmDataEnum.APM_FX_VIDEO_ENTER_ROOM_COUNT, "m_type", String.valueOf(videoClientType));
                // The first record starts without "sbr". Adding shortWord to that event would mean
                // putting it above this line.
                ApmReporter2.getInstance().startRecord(ApmDataEnum.APM_FX_VIDEO_ENTER_ROOM_COUNT);
                ApmReporter2.getInstance().putFlag(ApmDataEnum.APM_FX_VIDEO_NEW_ENTER_ROOM_COUNT, report.doFlag);
                ApmReporter2.getInstance().putString(ApmDataEnum.APM_FX_VIDEO_NEW_ENTER_ROOM_COUNT, "tab", tab);
                ApmReporter2.getInstance().putValue(ApmDataEnum.APM_FX_VIDEO_NEW_ENTER_ROOM_COUNT, "room_id", report.intWord);
                ApmReporter2.getInstance().putValue(ApmDataEnum.APM_FX_VIDEO_NEW_ENTER_ROOM_COUNT, "datetime", report.floatWord);
                ApmReporter2.getInstance().putString(ApmDataEnum.APM_FX_VIDEO_NEW_ENTER_ROOM_COUNT, "streamid", report.caseWord);
                ApmReporter2.getInstance().putString(ApmDataEnum.APM_FX_VIDEO_NEW_ENTER_ROOM_COUNT, "para", report.tryWord);
                ApmReporter2.getInstance().putString(ApmDataEnum.APM_FX_VIDEO_NEW_ENTER_ROOM_COUNT, "uid", "" + getUserId());
                ApmReporter2.getInstance().putValue(ApmDataEnum.APM_FX_VIDEO_NEW_ENTER_ROOM_COUNT, "para2", report.elseWord);
                ApmReporter2.getInstance().putValue(ApmDataEnum.APM_FX_VIDEO_NEW_ENTER_ROOM_COUNT, "para1", report.gotoWord);
                ApmReporter2.getInstance().putValue(ApmDataEnum.APM_FX_VIDEO_NEW_ENTER_ROOM_COUNT, "ad_ind", report.byteWord);
                ApmReporter2.getInstance().putValue(ApmDataEnum.APM_FX_VIDEO_NEW_ENTER_ROOM_COUNT, "state_1", report.catchWord);
                ApmReporter2.getInstance().putValue(ApmDataEnum.APM_FX_VIDEO_NEW_ENTER_ROOM_COUNT, "state_2", report.breakWord);
                ApmReporter2.getInstance().putValue(ApmDataEnum.APM_FX_VIDEO_NEW_ENTER_ROOM_COUNT, "sty", report.forWord);
                ApmReporter2.getInstance().putString(ApmDataEnum.APM_FX_VIDEO_NEW_ENTER_ROOM_COUNT, "m_type", String.valueOf(videoClientType));
                // shortWord is put last, after "m_type" and still before this key's startRecord.
                ApmReporter2.getInstance().putValue(ApmDataEnum.APM_FX_VIDEO_NEW_ENTER_ROOM_COUNT, "sbr", report.shortWord);
                ApmReporter2.getInstance().startRecord(ApmDataEnum.APM_FX_VIDEO_NEW_ENTER_ROOM_COUNT);
            }
        });
    }

    /**
     * Sends one APM_FX_VIDEO_CORE_BLOCK_RATE event with the common fields plus buffer figures. It
     * has no "fs" and no conditional fields, so success and failure differ only in the flag.
     */
    @Override
    public void onTry(final ReservedWords report) {
        resolver.resolveTab(report.intWord, new StreamRoomResolver.ResolveCallback() {
            @Override
            public void onResolved(String tab, int videoClientType) {
                Log.d("FAStreamReporter", Thread.currentThread().getName() + " reportVideoBlock typeid=43071 isOk=" + report.doFlag + ".roomId=" + report.intWord + ",tab=" + tab + ", streamId=" + report.caseWord+",clientType="+videoClientType);
                // The flag comes first here as in every other event, and this key is touched only
                // by this method.
                ApmReporter2.getInstance().putFlag(ApmDataEnum.APM_FX_VIDEO_CORE_BLOCK_RATE, report.doFlag);
                ApmReporter2.getInstance().putString(ApmDataEnum.APM_FX_VIDEO_CORE_BLOCK_RATE, "tab", tab);
                ApmReporter2.getInstance().putValue(ApmDataEnum.APM_FX_VIDEO_CORE_BLOCK_RATE, "room_id", report.intWord);
                ApmReporter2.getInstance().putValue(ApmDataEnum.APM_FX_VIDEO_CORE_BLOCK_RATE, "datetime", report.floatWord);
                ApmReporter2.getInstance().putString(ApmDataEnum.APM_FX_VIDEO_CORE_BLOCK_RATE, "streamid", report.caseWord);
                ApmReporter2.getInstance().putValue(ApmDataEnum.APM_FX_VIDEO_CORE_BLOCK_RATE, "para1", report.gotoWord);
                ApmReporter2.getInstance().putString(ApmDataEnum.APM_FX_VIDEO_CORE_BLOCK_RATE, "para", report.tryWord);
                ApmReporter2.getInstance().putString(ApmDataEnum.APM_FX_VIDEO_CORE_BLOCK_RATE, "uid", "" + getUserId());
                // classWord and finalWord go out as "buf_cnt" and "buf_time"; onCase sends the
                // same two fields to its own key.
                ApmReporter2.getInstance().putValue(ApmDataEnum.APM_FX_VIDEO_CORE_BLOCK_RATE, "buf_cnt", report.classWord);
                ApmReporter2.getInstance().putValue(ApmDataEnum.APM_FX_VIDEO_CORE_BLOCK_RATE, "buf_time", report.finalWord);
                ApmReporter2.getInstance().putValue(ApmDataEnum.APM_FX_VIDEO_CORE_BLOCK_RATE, "para2", report.elseWord);
                ApmReporter2.getInstance().putValue(ApmDataEnum.APM_FX_VIDEO_CORE_BLOCK_RATE, "ad_ind", report.byteWord);
                ApmReporter2.getInstance().putValue(ApmDataEnum.APM_FX_VIDEO_CORE_BLOCK_RATE, "state_1", report.catchWord);
                ApmReporter2.getInstance().putValue(ApmDataEnum.APM_FX_VIDEO_CORE_BLOCK_RATE, "state_2", report.breakWord);
                ApmReporter2.getInstance().putValue(ApmDataEnum.APM_FX_VIDEO_CORE_BLOCK_RATE, "sty", report.forWord);
                ApmReporter2.getInstance().putString(ApmDataEnum.APM_FX_VIDEO_CORE_BLOCK_RATE, "m_type", String.valueOf(videoClientType));
                // This is the only key this method fills, so one start after the last put
                // completes it.
                ApmReporter2.getInstance().startRecord(ApmDataEnum.APM_FX_VIDEO_CORE_BLOCK_RATE);
            }
        });
    }

    /**
     * Sends one APM_FX_VIDEO_CORE_STUCK_RATE event with the widest field set in the class: the
     * common fields, the buffer figures and "fs" from throwWord with no doFlag check. It also
     * sends "transaction", "userdefined" and "retimestamp", which no other method sends, plus
     * "sbr" as onIf does.
     */
    @Override
    public void onCase(final ReservedWords report) {
        resolver.resolveTab(report.intWord, new StreamRoomResolver.ResolveCallback() {
            @Override
            public void onResolved(String tab, int videoClientType) {
                // Unlike the other debug lines, this one logs shortWord instead of doFlag,
                // although doFlag is still sent as the event flag below.
                Log.d("FAStreamReporter", Thread.currentThread().getName() + " reportStuck typeid=43171 info=" + report.shortWord + ",roomId=" + report.intWord + ",tab=" + tab + ", streamId=" + report.caseWord+",clientType="+videoClientType);
                ApmReporter2.getInstance().putFlag(ApmDataEnum.APM_FX_VIDEO_CORE_STUCK_RATE, report.doFlag);
                ApmReporter2.getInstance().putString(ApmDataEnum.APM_FX_VIDEO_CORE_STUCK_RATE, "tab", tab);
                // "uid" comes right after "tab" here, earlier than in the other methods. Each put
                // names its key explicitly.
                ApmReporter2.getInstance().putString(ApmDataEnum.APM_FX_VIDEO_CORE_STUCK_RATE, "uid", "" + getUserId());
                ApmReporter2.getInstance().putValue(ApmDataEnum.APM_FX_VIDEO_CORE_STUCK_RATE, "room_id", report.intWord);
                ApmReporter2.getInstance().putValue(ApmDataEnum.APM_FX_VIDEO_CORE_STUCK_RATE, "datetime", report.floatWord);
                // The buffer count and time use the same keys and source fields as onTry.
                ApmReporter2.getInstance().putValue(ApmDataEnum.APM_FX_VIDEO_CORE_STUCK_RATE, "buf_cnt", report.classWord);
                ApmReporter2.getInstance().putValue(ApmDataEnum.APM_FX_VIDEO_CORE_STUCK_RATE, "buf_time", report.finalWord);
                ApmReporter2.getInstance().putString(ApmDataEnum.APM_FX_VIDEO_CORE_STUCK_RATE, "streamid", report.caseWord);
                ApmReporter2.getInstance().putString(ApmDataEnum.APM_FX_VIDEO_CORE_STUCK_RATE, "para", report.tryWord);
                ApmReporter2.getInstance().putValue(ApmDataEnum.APM_FX_VIDEO_CORE_STUCK_RATE, "para1", report.gotoWord);
                ApmReporter2.getInstance().putValue(ApmDataEnum.APM_FX_VIDEO_CORE_STUCK_RATE, "para2", report.elseWord);
                // These three come from thisWord, longWord and superWord, which no other method
                // reads.
                ApmReporter2.getInstance().putValue(ApmDataEnum.APM_FX_VIDEO_CORE_STUCK_RATE, "transaction", report.thisWord);
                ApmReporter2.getInstance().putValue(ApmDataEnum.APM_FX_VIDEO_CORE_STUCK_RATE, "userdefined", report.longWord);
                ApmReporter2.getInstance().putValue(ApmDataEnum.APM_FX_VIDEO_CORE_STUCK_RATE, "retimestamp", report.superWord);
                // Sent on success as well as failure; this method has no doFlag branch at all.
                ApmReporter2.getInstance().putValue(ApmDataEnum.APM_FX_VIDEO_CORE_STUCK_RATE, "fs", report.throwWord);
                ApmReporter2.getInstance().putValue(ApmDataEnum.APM_FX_VIDEO_CORE_STUCK_RATE, "ad_ind", report.byteWord);
                ApmReporter2.getInstance().putValue(ApmDataEnum.APM_FX_VIDEO_CORE_STUCK_RATE, "state_1", report.catchWord);
                ApmReporter2.getInstance().putValue(ApmDataEnum.APM_FX_VIDEO_CORE_STUCK_RATE, "state_2", report.breakWord);
                ApmReporter2.getInstance().putValue(ApmDataEnum.APM_FX_VIDEO_CORE_STUCK_RATE, "sty", report.forWord);
                ApmReporter2.getInstance().putString(ApmDataEnum.APM_FX_VIDEO_CORE_STUCK_RATE, "m_type", String.valueOf(videoClientType));
                // shortWord goes out as "sbr", the same key onIf uses for its second event, and it
                // is the last field put before the start.
                ApmReporter2.getInstance().putValue(ApmDataEnum.APM_FX_VIDEO_CORE_STUCK_RATE, "sbr", report.shortWord);
                // Starts the only record this method fills, after all of its puts.
                ApmReporter2.getInstance().startRecord(ApmDataEnum.APM_FX_VIDEO_CORE_STUCK_RATE);
            }
        });
    }
}
