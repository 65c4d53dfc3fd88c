/*
 * Holds the two base addresses as mutable static strings.
 */
package cn.com.obretec.smartedu.aiclass;

/**
 * 智慧课堂配置
 */

public class AiclassConfig {

    public static String openUrl = "https://platform.edu-cloud.example:9009";

    public static String ailabUrl = "https://lab.edu-cloud.example";



}
