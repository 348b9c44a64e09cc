/*
 * A 0-to-1 slider whose text, stored value and value updates come from callbacks the caller sets
 * through chained calls, each returning the same button. The base slider calls updateMessage and
 * applyValue, and both do nothing while their callback is unset. So stringMsgGetter and
 * valueGetter refresh the text at once, while valueSetter only hears later changes.
 */
package pers.XiaoShadiao.skydiao.utils.screen;

import java.util.function.DoubleConsumer;
import java.util.function.DoubleSupplier;
import java.util.function.Supplier;

import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.network.chat.Component;

/**
 * 值在0到1之间的滑条. 文字, 读值和写值都由调用者给出, 可以链式设置.
 */
public class XSDSliderButton extends AbstractSliderButton {
    private Supplier<String> msgGetter;
    private DoubleConsumer setter;

    public XSDSliderButton(int x, int y, int width, int height, Component message, double value) {
        super(x, y, width, height, message, value);
    }

    public XSDSliderButton stringMsgGetter(Supplier<String> msgGetter) {
        this.msgGetter = msgGetter;
        updateMessage();
        return this;
    }

    /** 拖动滑条时收到新的值. */
    public XSDSliderButton valueSetter(DoubleConsumer setter) {
        this.setter = setter;
        return this;
    }

    /** 滑块的位置从这里读取. */
    public XSDSliderButton valueGetter(DoubleSupplier getter) {
        // The field is written directly, so this initial read never calls applyValue or the
        // setter.
        this.value = getter.getAsDouble();
        updateMessage();
        return this;
    }

    @Override
    protected void updateMessage() {
        if (msgGetter != null) setMessage(Component.literal(msgGetter.get()));
    }

    @Override
    protected void applyValue() {
        if (setter != null) setter.accept(value);
    }
}
