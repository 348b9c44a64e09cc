/*
 * Holds one shared mutable flag, false at start, for every implementer.
 */
package pers.XiaoShadiao.skydiao.eventbuslistener.macro.carnival;

import org.apache.commons.lang3.mutable.MutableBoolean;

public interface ICarnival {
	MutableBoolean stopAfterThis = new MutableBoolean(false);
}
