package com.zaltatro.dto.sing.match;

import java.io.Serializable;

/**
 * The King PK level the server assigned to the user, handed as a whole to the karaoke module,
 * which shows it in its "you got a level" dialog (see KtvTarget.showGetKingPkLevelDialog). The app
 * itself reads nothing from it.
 */
public class AssignKingPkLevelInfo implements Serializable {
    private static final long serialVersionUID = 1L;
}
