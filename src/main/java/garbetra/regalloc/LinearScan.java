/*
 * Assigns registers to live intervals by linear scan, all inside the constructor. Intervals are
 * visited in the unit's stored order, which is assumed sorted by start. Registers of active
 * intervals that ended before the new start go back to the pool. The new interval then takes a
 * free register, or, when the pool is exhausted, a spill decision is made. Finally every interval
 * holding a register is reported to the unit's level, and map prints a temp's register with a "$"
 * prefix.
 */
package garbetra.regalloc;

import garbetra.analysis.LiveInterval;
import garbetra.main.RegConst;
import garbetra.translate.CompUnit;
import garbetra.translate.Temp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Queue;

public class LinearScan extends RegAlloc implements Comparator<LiveInterval>{
	// 活跃集合，从小到大，按照活动区间的end排序
	private List<LiveInterval> active = new ArrayList<>();
	// 可用的reg，队列的poll是获得队头并删除
	private Queue<Integer> freeregs = new LinkedList<>();
	
	public LinearScan(CompUnit unit) {
		// 初始化freeregs
		for (int i = 0; i < RegConst.FreeRegs.length; i++) {
			freeregs.add(RegConst.FreeRegs[i]);
		}
		
		// 算法假设ArrayList有序
		for (LiveInterval interval : unit.intervals) {
			// A global or addressed temp stays spilled, so each use loads its slot and each def stores it.
			if (interval.temp.inMemory()) continue;
			// 释放本寿命开始前已无用的寄存器
			expireOldIntervals(interval);
			// Active size equals pool size exactly when the queue is empty, so poll would yield
			// null here.
			if (active.size() == RegConst.FreeRegs.length) {
				// 如果reg分完了，溢出reg
				spillAtInterval(interval);
			} else {
				// 分配一个reg
				interval.register = freeregs.poll();
				interval.spilled = false;
				// 放入活跃集合
				active.add(interval);
			}
		}
		
		// 计算用到的reg，清扫函数中的多次计算
		for (LiveInterval interval : unit.intervals) {
			if (!interval.spilled) {
		    	unit.level.useRegister(interval.register);
			}
		}
	}
	
	private void expireOldIntervals(LiveInterval interval) {
		Collections.sort(active, this);
		// 集合有序，枚举
	    for (ListIterator<LiveInterval> iter = active.listIterator(); iter.hasNext();) {  
	    	LiveInterval t = iter.next();
	    	// Because active is sorted by end, the first interval still live at the new start
	    	// means all later ones are too.
	    	if (t.endpoint >= interval.startpoint) {
	    		break;
	    	} else {
	    		// 如果已终止，则reg可用
	    		freeregs.add(t.register);
	    		iter.remove();
	    	}
	    }
	}
	
	private void spillAtInterval(LiveInterval interval) {
		// 活跃集合中的最后一个元素
		LiveInterval spill = active.get(active.size() - 1);
		// Evicts the farthest-ending interval: if active ends at 10 and the new one at 6, the new
		// one takes that register.
		if (spill.endpoint > interval.endpoint) {
			interval.register = spill.register;
			interval.spilled = false;
			spill.spilled = true;
			spill.register = RegConst.SpillReg;
			// 替换，最远终止，溢出
			active.remove(spill);
			active.add(interval);
		} else {
			interval.spilled = true;
			interval.register = RegConst.SpillReg;
		}
	}
	
	// 返回临时变量temp的寄存器
	@Override
	public String map(Temp temp) {
		return new StringBuilder("$").append(RegConst.RegNames[temp.getLiveInterval().register]).toString();
	}
	
	// 按照终点，递增序
	@Override
	public int compare(LiveInterval t1, LiveInterval t2) {
		return t1.endpoint - t2.endpoint;
	}
}
