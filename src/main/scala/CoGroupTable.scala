/*
 * Groups values from both keyed iterators by key, returning for each distinct key an array whose
 * slot 0 holds r's values and slot 1 holds s's.
 */
import scala.collection.mutable.ArrayBuffer
import org.apache.spark.util.collection.AppendOnlyMap

class CoGroupTable[K](r:Iterator[(K, String)], s:Iterator[(K, String)]) {
  private type CoGroup = ArrayBuffer[String]
  private type CoGroupCombiner = Array[CoGroup]

  def compute(): Iterator[(K, Array[Iterable[String]])] = {
    val map = new AppendOnlyMap[K,CoGroupCombiner]
    val update = (hadVal: Boolean, oldVal: CoGroupCombiner) => {
      // A key's first appearance creates both buffers, so a key absent from one input still gets
      // an empty slot for it.
      if (hadVal) oldVal else Array.fill(2)(new CoGroup)
    }
    val getCombiner: (K) => CoGroupCombiner = key => {
      map.changeValue(key, update)
    }

    r.foreach { kv =>
      val depNum = 0
      getCombiner(kv._1)(depNum) += kv._2
    }
    s.foreach { kv =>
      val depNum = 1
      getCombiner(kv._1)(depNum) += kv._2
    }
    map.iterator.asInstanceOf[Iterator[(K, Array[Iterable[String]])]]
  }
}
