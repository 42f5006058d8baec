package com.zaltatro.android.audiobook.programselect;

import com.zaltatro.framework.musicfees.audiobook.AudioBookSelectListPayInfoEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Sorts the programs of a pay list for the ticket dialog: the ones still to pay for, and among
 * them the ones that a listen ticket may pay.
 */
public class ProgramSelectUtils {

    /** The programs not bought yet: no local purchase and no privilege status bit 2 or 4. */
    public static List<AudioBookSelectListPayInfoEntity.DataBean.AudioBookInfo> collectTickets(
            List<AudioBookSelectListPayInfoEntity.DataBean.AudioBookInfo> data) {
        List<AudioBookSelectListPayInfoEntity.DataBean.AudioBookInfo> result = new ArrayList<>();
        if (data == null) {
            return result;
        }
        for (AudioBookSelectListPayInfoEntity.DataBean.AudioBookInfo info : data) {
            if (info == null || info.isLocalBuyed()) {
                continue;
            }
            AudioBookSelectListPayInfoEntity.DataBean.PrivilegeInfo privilege = info.getPrivilege_info();
            if (privilege == null || (privilege.getStatus() & 6) == 0) {
                result.add(info);
            }
        }
        return result;
    }

    /** Those of the programs that a listen ticket may pay for. */
    public static List<AudioBookSelectListPayInfoEntity.DataBean.AudioBookInfo> countAvailable(
            List<AudioBookSelectListPayInfoEntity.DataBean.AudioBookInfo> tickets) {
        List<AudioBookSelectListPayInfoEntity.DataBean.AudioBookInfo> result = new ArrayList<>();
        if (tickets == null) {
            return result;
        }
        for (AudioBookSelectListPayInfoEntity.DataBean.AudioBookInfo info : tickets) {
            if (info.isSupportTicket()) {
                result.add(info);
            }
        }
        return result;
    }
}
