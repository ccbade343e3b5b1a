/*
 * Holds a watched expression and the value text that DebugSession.updateWatches writes, starting
 * at the unknown-name placeholder.
 */
package com.welveria.droida;

public class WatchExpression
{
    public String expression;
    public String value;
    final DebugState owner;
    
    public WatchExpression(DebugState owner, String expression)
    {
        this.owner = owner;
        this.expression = expression;
        this.value = " 未定义";
    }
}
