/*
 * Immutable once built: the constructor sets every field and the getters only read them. The int
 * type decides which ParamList list picks the param up.
 */
package com.jalrolix.vas.util.obj.db;

/**
 * One PoolStore param: column name, value, data type, operator (null means equality) and the type
 * that tells which list of ParamList it is in.
 */
public class Param {

    public static enum DataType {

        /**
         * In the tests, CONST is used for a literal value and NOVALUE for order or group params
         * that carry no value.
         */
        BOOLEAN, BYTE, CLOB, BLOB, DATE, DOUBLE, FLOAT, INT, LONG, SHORT, STRING, TIMESTAMP, CONST, NOVALUE
    }

    public static enum OperatorType {

        /**
         * As the tests use them, BETWEEN takes a two-element array, IN and NOT_IN take a List, and
         * IS_NULL and IS_NOT_NULL take no value.
         */
        EQUAL, NOT_EQUAL, GREATER, GREATER_EQUAL, LESS, LESS_EQUAL, LIKE, NOT_LIKE, IN, NOT_IN, BETWEEN, IS_NULL, IS_NOT_NULL
    }
    /**
     * Input: inserted value, SET column of an update, WHERE condition of a select or delete.
     */
    public static final int IN = 1;
    /**
     * Output: selected column, WHERE condition of an update.
     */
    public static final int OUT = 2;
    /**
     * The order and group types carry only a column name. ParamList.paramOrder returns both orders
     * together, in the order they were added.
     */
    public static final int ORDER_ASC = 3;
    public static final int ORDER_DESC = 4;
    public static final int GROUP_BY = 5;
    private String name;
    private Object value;
    private DataType dataType;
    private OperatorType operator;
    private int type;

    public Param(String name, Object value, DataType dataType, OperatorType operator, int type) {
        this.name = name;
        this.value = value;
        this.dataType = dataType;
        this.operator = operator;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public Object getValue() {
        return value;
    }

    public DataType getDataType() {
        return dataType;
    }

    public OperatorType getOperator() {
        return operator;
    }

    public int getType() {
        return type;
    }
}
