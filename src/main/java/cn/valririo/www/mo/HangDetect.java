package cn.valririo.www.mo;

/**
 * The probe that the hang-host scanner sends, as JSON, to find a hang host. It carries no fields.
 */
public class HangDetect {
}
