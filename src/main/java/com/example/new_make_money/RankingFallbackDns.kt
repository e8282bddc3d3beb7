/*
 * Gives OkHttp a Dns that asks the system resolver first and falls back to its own UDP A-record
 * queries when that throws UnknownHostException or returns nothing. buildDnsQuery makes a
 * one-question packet with a random id. queryARecords sends it to one server and accepts only a
 * reply from that server's port 53 carrying the same id. parseDnsAResponse walks that reply with
 * skipDnsName and readUInt16, so the fallback path yields only IPv4 addresses.
 */
package com.example.new_make_money

import android.util.Log
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.net.UnknownHostException
import java.nio.charset.StandardCharsets
import java.security.SecureRandom
import okhttp3.Dns

/**
 * Servers are given as strings and turned into addresses by InetAddress.getByName in
 * queryARecords; a literal IP string is parsed there without a lookup.
 */
internal class RankingFallbackDns(
    private val fallbackServers: List<String> = listOf("8.8.8.8", "1.1.1.1"),
) : Dns {
    /**
     * Supplies the random 16-bit id that queryARecords compares against the reply.
     */
    private val queryIdRandom = SecureRandom()

    /**
     * If the system lookup throws and the fallback finds nothing, the original exception is
     * rethrown; if the system lookup returns an empty list and the fallback also finds nothing, a
     * new UnknownHostException is thrown.
     */
    override fun lookup(hostname: String): List<InetAddress> {
        val resolved = try {
            Dns.SYSTEM.lookup(hostname)
        } catch (error: UnknownHostException) {
            val fallback = lookupWithFallbackServers(hostname)
            if (fallback.isEmpty()) {
                throw error
            }
            Log.d("BigMoneyRanking", "Ranking DNS fallback resolved $hostname -> $fallback")
            return fallback
        }
        if (resolved.isNotEmpty()) {
            return resolved
        }
        return lookupWithFallbackServers(hostname)
            .ifEmpty { throw UnknownHostException(hostname) }
    }

    /**
     * Servers are tried in list order and the first non-empty answer wins; a server that fails,
     * for example by timing out, is logged and skipped.
     */
    private fun lookupWithFallbackServers(hostname: String): List<InetAddress> {
        for (server in fallbackServers) {
            try {
                val addresses = queryARecords(hostname, server)
                if (addresses.isNotEmpty()) return addresses
            } catch (error: Exception) {
                Log.d("BigMoneyRanking", "Ranking DNS fallback $server failed: $error")
            }
        }
        return emptyList()
    }

    private fun queryARecords(hostname: String, server: String): List<InetAddress> {
        val query = buildDnsQuery(hostname)
        // The id is read back from the built packet so the reply can be matched against it.
        val expectedId = readUInt16(query, 0)
        val serverAddress = InetAddress.getByName(server)
        DatagramSocket().use { socket ->
            socket.soTimeout = 2500
            // connect limits the socket to datagrams from that server; receive blocks at most 2500
            // ms and then throws, which lookupWithFallbackServers catches.
            socket.connect(serverAddress, 53)
            socket.send(
                DatagramPacket(
                    query,
                    query.size,
                    serverAddress,
                    53,
                )
            )
            // A reply longer than 512 bytes is cut to this size and parsed only as far as it fits.
            val buffer = ByteArray(512)
            val packet = DatagramPacket(buffer, buffer.size)
            socket.receive(packet)
            if (packet.address != serverAddress || packet.port != 53) return emptyList()
            // A reply shorter than the 12-byte header, or one carrying another id, yields an empty
            // list.
            if (packet.length < 12 || readUInt16(buffer, 0) != expectedId) return emptyList()
            return parseDnsAResponse(hostname, buffer, packet.length)
        }
    }

    private fun buildDnsQuery(hostname: String): ByteArray {
        val bytes = mutableListOf<Byte>()
        // Header: query id, recursion desired, one question, no other records.
        val queryId = queryIdRandom.nextInt(0x10000)
        // The id is written big-endian: id 0x1234 gives bytes 0x12, then 0x34.
        bytes += ((queryId shr 8) and 0xff).toByte()
        bytes += (queryId and 0xff).toByte()
        bytes += 0x01.toByte()
        bytes += 0x00.toByte()
        bytes += 0x00.toByte()
        bytes += 0x01.toByte()
        bytes += 0x00.toByte()
        bytes += 0x00.toByte()
        bytes += 0x00.toByte()
        bytes += 0x00.toByte()
        bytes += 0x00.toByte()
        bytes += 0x00.toByte()
        // Leading and trailing dots are trimmed, then each label is written as a length byte
        // followed by its UTF-8 bytes: "a.bc" gives 1, 'a', 2, 'b', 'c'.
        hostname.trim('.').split('.').forEach { label ->
            val labelBytes = label.toByteArray(StandardCharsets.UTF_8)
            bytes += labelBytes.size.toByte()
            labelBytes.forEach { bytes += it }
        }
        // Root label terminator, then QTYPE A and QCLASS IN.
        bytes += 0x00.toByte()
        bytes += 0x00.toByte()
        bytes += 0x01.toByte()
        bytes += 0x00.toByte()
        bytes += 0x01.toByte()
        return bytes.toByteArray()
    }

    private fun parseDnsAResponse(
        hostname: String,
        data: ByteArray,
        length: Int,
    ): List<InetAddress> {
        if (length < 12) return emptyList()
        val questionCount = readUInt16(data, 4)
        val answerCount = readUInt16(data, 6)
        var offset = 12

        // Each question is a name followed by 4 bytes of type and class, and all of it is skipped.
        repeat(questionCount) {
            offset = skipDnsName(data, offset, length)
            offset += 4
            if (offset > length) return emptyList()
        }

        val addresses = mutableListOf<InetAddress>()
        // Each answer is a name, then 10 fixed bytes (type, class, 4-byte TTL, data length), then
        // dataLength bytes of data; only type 1 (A), class 1 (IN) with exactly 4 data bytes
        // becomes an address, so other records are stepped over.
        repeat(answerCount) {
            offset = skipDnsName(data, offset, length)
            if (offset + 10 <= length) {
                val type = readUInt16(data, offset)
                val klass = readUInt16(data, offset + 2)
                val dataLength = readUInt16(data, offset + 8)
                offset += 10
                if (offset + dataLength <= length) {
                    if (type == 1 && klass == 1 && dataLength == 4) {
                        val bytes = byteArrayOf(
                            data[offset],
                            data[offset + 1],
                            data[offset + 2],
                            data[offset + 3],
                        )
                        // getByAddress pairs the four bytes with the queried hostname without
                        // doing another lookup.
                        addresses += InetAddress.getByAddress(hostname, bytes)
                    }
                    offset += dataLength
                }
            }
        }

        return addresses
    }

    /**
     * Returns the offset just past a name: one byte after the zero root byte, or two bytes after a
     * compression pointer (top two bits set), which ends the name; otherwise it hops label by
     * label, and running off the end returns length.
     */
    private fun skipDnsName(data: ByteArray, startOffset: Int, length: Int): Int {
        var offset = startOffset
        while (offset < length) {
            val current = data[offset].toInt() and 0xff
            if (current == 0) return offset + 1
            // Compression pointer occupies two bytes.
            if ((current and 0xc0) == 0xc0) return offset + 2
            offset += (current + 1)
        }
        return length
    }

    /**
     * Reads a big-endian unsigned 16-bit value: bytes 0x01, 0xBB give 443.
     */
    private fun readUInt16(data: ByteArray, offset: Int): Int {
        return ((data[offset].toInt() and 0xff) shl 8) or (data[offset + 1].toInt() and 0xff)
    }
}
