package com.zaltatro.common.instruction;

/** The instruction handler under the name some screens extend: an InstructionHandler on a worker thread of its own. */
public class BaseInstructionHandler extends InstructionHandler {

    public BaseInstructionHandler(String name) {
        super(name);
    }
}
