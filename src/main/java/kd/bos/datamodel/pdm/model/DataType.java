/*
 * The column types of a physical data model, each with the int code that columns store. DECIMAL
 * (14) is the type with precision and scale.
 */
package kd.bos.datamodel.pdm.model;

public enum DataType {
    CHAR(1), VARCHAR(2), NCHAR(3), NVARCHAR(4), TEXT(5), NTEXT(6), BLOB(7),
    SMALLINT(10), INT(11), BIGINT(12), FLOAT(13), DECIMAL(14), DATE(20), DATETIME(21);

    private final int code;

    DataType(int code) {
        this.code = code;
    }

    public static DataType valueOf(int code) {
        for (DataType type : values()) {
            if (type.code == code) {
                return type;
            }
        }
        throw new IllegalArgumentException("unknown data type: " + code);
    }
}
