/*
 * Collects the params of one PoolStore call and hands them out by Param type, with one scan per
 * request.
 */
package com.jalrolix.vas.util.obj.db;

import java.util.ArrayList;

/**
 * Params in the order added. Each paramXxx method returns the params of that kind, as an array that
 * may be empty but is never null.
 */
public class ParamList {

    private ArrayList<Param> params = new ArrayList<Param>();

    public void add(Param param) {
        params.add(param);
    }

    public int size() {
        return params.size();
    }

    public Param[] paramIn() {
        return paramOf(Param.IN);
    }

    public Param[] paramOut() {
        return paramOf(Param.OUT);
    }

    public Param[] paramOrder() {
        return paramOf(Param.ORDER_ASC, Param.ORDER_DESC);
    }

    public Param[] paramGroup() {
        return paramOf(Param.GROUP_BY);
    }

    /**
     * The outer loop runs over the params, so the result keeps the order they were added in even
     * when several types are asked for. For example, [ID OUT, NAME OUT, ID ORDER_ASC] gives ID and
     * NAME to paramOut and ID to paramOrder.
     */
    private Param[] paramOf(int... types) {
        ArrayList<Param> list = new ArrayList<Param>();
        for (Param param : params) {
            for (int type : types) {
                if (param.getType() == type) {
                    list.add(param);
                }
            }
        }
        return list.toArray(new Param[list.size()]);
    }
}
