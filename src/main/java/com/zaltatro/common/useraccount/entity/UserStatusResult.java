package com.zaltatro.common.useraccount.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * The answer of the user-status query: status 1 on success, with the asked-about accounts that
 * still exist; errorInfo tells a failure.
 */
public class UserStatusResult {
    public int status;
    public String errorInfo;
    public List<UserStatus> userStatusList = new ArrayList<>();
}
