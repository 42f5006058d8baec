package com.zaltatro.android.mymusic.program.toast;

import com.zaltatro.android.audiobook.asset.bookrack.LocalProgramUtils;
import com.zaltatro.android.mymusic.program.entity.LocalProgram;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Keeps the list of followed programs that a page shows in step with a follow or unfollow: most
 * recently followed or played first, each program once.
 */
public final class ProgramLocalSorter {

    private ProgramLocalSorter() {
    }

    /** Adds the newly followed programs that the list doesn't hold yet, then puts it in order again. */
    public static void addPrograms(List<LocalProgram> programs, List<LocalProgram> added) {
        if (programs == null || added == null || added.isEmpty()) {
            return;
        }
        Set<Long> ids = new HashSet<Long>();
        for (LocalProgram program : programs) {
            ids.add(program.getProgramId());
        }
        for (LocalProgram program : added) {
            if (program != null && ids.add(program.getProgramId())) {
                programs.add(program);
            }
        }
        LocalProgramUtils.sortByTime(programs);
    }

    /** Takes the unfollowed programs, matched by id, out of the list. */
    public static void removePrograms(List<LocalProgram> programs, List<LocalProgram> removed) {
        if (programs == null || removed == null || removed.isEmpty()) {
            return;
        }
        Set<Long> ids = new HashSet<Long>();
        for (LocalProgram program : removed) {
            if (program != null) {
                ids.add(program.getProgramId());
            }
        }
        for (Iterator<LocalProgram> it = programs.iterator(); it.hasNext(); ) {
            if (ids.contains(it.next().getProgramId())) {
                it.remove();
            }
        }
    }
}
