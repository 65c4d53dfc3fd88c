package cn.com.obretec.smartedu.aiclass.callback;

/**
 * Declares no methods, so implementing it adds no behavior.
 */
public interface AiclassMarker {
}
