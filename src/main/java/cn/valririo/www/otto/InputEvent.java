package cn.valririo.www.otto;

/**
 * Input from a scanner, card reader or key buffer: type says the source, data the text read.
 */
public class InputEvent {
    private int type;
    private String data;
    private int resultType;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setResultType(int resultType) {
        this.resultType = resultType;
    }
}
