package com.zaltatro.common.network.handler;

import com.zaltatro.common.network.NetConfig;

/** The checks of an answer before its body is taken (status, address, headers), under this name. */
public interface ResponseValidator extends NetConfig.ResponseChecker {
}
