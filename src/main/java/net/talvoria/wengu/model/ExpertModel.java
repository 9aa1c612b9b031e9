package net.talvoria.wengu.model;

/**
 * An adviser entry of ExpertModelObj; its converter sets no field.
 */
public class ExpertModel {

}
