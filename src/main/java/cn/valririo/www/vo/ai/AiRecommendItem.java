package cn.valririo.www.vo.ai;

import java.io.Serializable;

/**
 * A product recommended by the face recognition service.
 */
public class AiRecommendItem implements Serializable {


}
