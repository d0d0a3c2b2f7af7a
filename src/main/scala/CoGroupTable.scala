import scala.collection.mutable.ArrayBuffer
import org.apache.spark.util.collection.AppendOnlyMap

class CoGroupTable[Long](r:Iterator[(Long, String)], s:Iterator[(Long, String)]) {
  private type CoGroup = ArrayBuffer[String]
  private type CoGroupCombiner = Array[CoGroup]

  def compute(): Iterator[(Long, Array[Iterable[String]])] = {
    val map = new AppendOnlyMap[Long,CoGroupCombiner]
    val update = (hadVal: Boolean, oldVal: CoGroupCombiner) => {
      // First sight of a key creates two buffers: slot 0 collects r values, slot 1 collects s
      // values.
      if (hadVal) oldVal else Array.fill(2)(new CoGroup)
    }
    val getCombiner: (Long) => CoGroupCombiner = key => {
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
    // Keys seen only in s keep an empty slot 0.
    map.iterator.asInstanceOf[Iterator[(Long, Array[Iterable[String]])]]
  }
}
