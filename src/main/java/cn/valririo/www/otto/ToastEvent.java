package cn.valririo.www.otto;

/**
 * A message to toast; type says which text, data1 and data2 fill it.
 */
public class ToastEvent {
    private int type;
    private String data1;
    private String data2;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getData1() {
        return data1;
    }

    public void setData1(String data1) {
        this.data1 = data1;
    }

    public String getData2() {
        return data2;
    }

    public void setData2(String data2) {
        this.data2 = data2;
    }
}
