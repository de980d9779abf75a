/*
 * Tracks in-progress tasks and tells change listeners on the event thread when the set of running
 * work changes. startTask records a Task and starts a one-shot timer, and the timer announces the
 * task only if it is still running a second later, so work that finishes quickly only produces the
 * change from finishing. Calling Task.finished removes the task and notifies listeners again;
 * createEdtFinisher wraps that call so it runs on the event thread. Queries copy or lock the
 * shared task list so they can run alongside those updates.
 */
package com.mathworks.widgets;

import com.mathworks.mwswing.MJUtilities;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public final class WorkMonitor {
   private final List<WorkMonitor.Task> fTasks = new Vector();
   private final List<ChangeListener> fListeners = new Vector();
   private static final int LONG_WORK_ITEM_MIN = 1000;

   public WorkMonitor.Task startTask(String argDisplayName) {
      return this.startTask(argDisplayName, false);
   }

   public WorkMonitor.Task startTask(final String argDisplayName, final boolean argUseWaitCursor) {
      final WorkMonitor.Task result = new WorkMonitor.Task() {
         public String getDisplayName() {
            return argDisplayName;
         }

         public void finished() {
            // A second call removes nothing but still fires a change.
            WorkMonitor.this.fTasks.remove(this);
            WorkMonitor.this.fireChange();
         }

         public boolean shouldUseWaitCursor() {
            return argUseWaitCursor;
         }
      };
      this.fTasks.add(result);
      // 1000 ms delay: a task finished within a second is gone from the list when the timer fires,
      // so no delayed change is sent for it.
      Timer timer = new Timer(1000, new ActionListener() {
         public void actionPerformed(ActionEvent event) {
            if (WorkMonitor.this.fTasks.contains(result)) {
               WorkMonitor.this.fireChange();
            }

         }
      });
      timer.setRepeats(false);
      timer.start();
      return result;
   }

   public WorkMonitor.Task getLatestTask() {
      // Locks the Vector itself so the size check and the get see the same list, giving null
      // rather than an index error when another thread empties it in between.
      synchronized(this.fTasks) {
         if (this.fTasks.size() == 0) {
            return null;
         } else {
            return (WorkMonitor.Task)this.fTasks.get(this.fTasks.size() - 1);
         }
      }
   }

   public List<WorkMonitor.Task> getTasks() {
      return new Vector(this.fTasks);
   }

   public boolean isBusy() {
      return this.fTasks.size() > 0;
   }

   /**
    * Returns true as soon as any running task asks for a wait cursor; it iterates a copy so tasks
    * finishing meanwhile cannot disturb the loop.
    */
   public boolean shouldUseWaitCursor() {
      Iterator iterator = (new Vector(this.fTasks)).iterator();

      WorkMonitor.Task task;
      do {
         if (!iterator.hasNext()) {
            return false;
         }

         task = (WorkMonitor.Task)iterator.next();
      } while(!task.shouldUseWaitCursor());

      return true;
   }

   public void addChangeListener(ChangeListener listener) {
      this.fListeners.add(listener);
   }

   public void removeChangeListener(ChangeListener listener) {
      this.fListeners.remove(listener);
   }

   private void fireChange() {
      MJUtilities.runOnEventDispatchThread(new Runnable() {
         public void run() {
            // Iterating a snapshot lets listeners remove themselves. The event source is the
            // monitor.
            Iterator iterator = (new Vector(WorkMonitor.this.fListeners)).iterator();

            while(iterator.hasNext()) {
               ChangeListener listener = (ChangeListener)iterator.next();
               listener.stateChanged(new ChangeEvent(WorkMonitor.this));
            }

         }
      });
   }

   /**
    * If run off the event thread the runnable re-posts itself with invokeLater, so finished always
    * executes on the event dispatch thread whichever thread calls it.
    */
   public Runnable createEdtFinisher(final WorkMonitor.Task task) {
      return new Runnable() {
         public void run() {
            if (!SwingUtilities.isEventDispatchThread()) {
               SwingUtilities.invokeLater(this);
            } else {
               task.finished();
            }

         }
      };
   }

   public interface Task {
      String getDisplayName();

      void finished();

      boolean shouldUseWaitCursor();
   }
}
