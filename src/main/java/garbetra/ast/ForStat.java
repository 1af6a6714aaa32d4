/*
 * For-loop statement node that is built empty and then filled through setters for its three header
 * expressions and its body.
 */
package garbetra.ast;

public class ForStat extends Stat {
  public Exp firstcond;
  public Exp secondcond;
  public Exp thirdcond;
  public Stat body;
  /**
   * unrollable starts true, and nothing in this class changes it.
   */
  public Boolean unrollable = true;

  /**
   * If a setter is never called, that part stays null.
   */
  public ForStat() {
    firstcond = null;
    secondcond = null;
    thirdcond = null;
    body = null;
  }

  public void setFirstCond(Exp firstcond) {
    this.firstcond = firstcond;
  }

  public void setSecondCond(Exp secondcond) {
    this.secondcond = secondcond;
  }

  public void setThirdCond(Exp thirdcond) {
    this.thirdcond = thirdcond;
  }

  public void setBody(Stat body) {
    this.body = body;
  }
}
