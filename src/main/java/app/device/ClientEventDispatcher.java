/*
 * Routes connection events from TcpClient instances to one of two owners, chosen by kind. With
 * kind 0 the owner is a ClientManager. A connect moves an endpoint from its pending map to its
 * connected map. Connects, disconnects, heartbeats and data are passed on to the manager's
 * listeners, the last two only for endpoints in the connected map. With any other kind the owner
 * is a FirmwareUpdater driven by replies: heartbeats, or in beam mode acknowledgement words,
 * restart its reply timeout and advance the transfer, while a disconnect cancels the timeout and
 * posts event 8004 with false.
 */
package app.device;

import android.util.Log;

import app.update2.BinState;
import app.update2.FirmwareUpdater;

import com.caltelio.common.model.MessageEvent;

import org.greenrobot.eventbus.EventBus;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ClientEventDispatcher implements ClientStateListener {

    /**
     * 0 selects the ClientManager paths and every other value selects the FirmwareUpdater paths;
     * owner must match, or the casts below throw ClassCastException.
     */
    public final int kind;

    public final Object owner;

    public ClientEventDispatcher(Object owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void onConnected(TcpClient client) {
        switch (kind) {
            case 0 -> {
                final String endpoint = client.endpoint;
                final ClientManager clientManager = (ClientManager) owner;
                final CopyOnWriteArrayList<ClientStateListener> pl = clientManager.listeners;
                final ConcurrentHashMap<String, TcpClient> clients = clientManager.connectedClients;
                // A pending entry can be removed only once, so only the first connect for an
                // endpoint promotes it; a later connect while it is already in the connected map
                // takes the branch below and notifies listeners again.
                TcpClient oldClient = clientManager.pendingClients.remove(endpoint);
                if(oldClient != null) {
                    // 并添加到已连接列表
                    clients.put(endpoint, client);
                    for (ClientStateListener lst : pl) {
                        lst.onConnected(client);
                    }
                } else if (clients.containsKey(endpoint)) {
                    for (ClientStateListener lst : pl) {
                        lst.onConnected(client);
                    }
                } else {
                    Log.e("s", "收到未知客户端的硬件模式数据: " + endpoint);
                }
            }
            default -> {
            }
        }
    }

    @Override
    public void onDisconnected(TcpClient client) {
        switch (kind) {
            case 0 -> {
                final String endpoint = client.endpoint;
                final ClientManager clientManager = (ClientManager) owner;
                // If several disconnect callbacks arrive for one endpoint, only the first finds it
                // in the map, so listeners are told once.
                TcpClient oldClient = clientManager.connectedClients.remove(endpoint);
                if(oldClient != null) {
                    // 仅通知真正连接成功的客户端
                    final CopyOnWriteArrayList<ClientStateListener> pl = clientManager.listeners;
                    for (ClientStateListener lst : pl) {
                        lst.onDisconnected(client);
                    }
                } else {
                    clientManager.pendingClients.remove(endpoint);
                }
            }
            default -> {
                @SuppressWarnings("DataFlowIssue")
                final FirmwareUpdater firmwareUpdater = (FirmwareUpdater) owner;
                firmwareUpdater.cancelTimeout();
                EventBus.getDefault().post(new MessageEvent(8004, false));
            }
        }
    }

    @Override
    public void onHeartbeat(TcpClient client) {
        switch (kind) {
            case 0 -> {
                final ClientManager clientManager = (ClientManager) owner;
                if(clientManager.connectedClients.containsKey(client.endpoint)){
                    final CopyOnWriteArrayList<ClientStateListener> pl = clientManager.listeners;
                    for (ClientStateListener lst : pl) {
                        lst.onHeartbeat(client);
                    }
                }
            }
            default -> {
                @SuppressWarnings("DataFlowIssue")
                final FirmwareUpdater firmwareUpdater = (FirmwareUpdater) owner;
                // In beam mode heartbeats do not drive the transfer; progress there comes from the
                // acknowledgement words handled in onDataReceived.
                if (firmwareUpdater.beamMode) return;

                // Clearing waitingReply and reposting timeoutRunnable 30 000 ms ahead, after
                // cancelTimeout, happens before sendNextStep, so the window covers the reply to
                // the step about to be sent.
                firmwareUpdater.waitingReply = false;
                firmwareUpdater.cancelTimeout();
                firmwareUpdater.mainHandler.postDelayed(firmwareUpdater.timeoutRunnable, 30000);
                firmwareUpdater.sendNextStep();
            }
        }
    }

    @Override
    public void onDataReceived(TcpClient client, byte[] data) {
        switch (kind) {
            case 0 -> {
                final ClientManager clientManager = (ClientManager) owner;
                if(clientManager.connectedClients.containsKey(client.endpoint)) {
                    final CopyOnWriteArrayList<ClientStateListener> pl = clientManager.listeners;
                    for (ClientStateListener lst : pl) {
                        lst.onDataReceived(client, data);
                    }
                }
            }
            default -> {
                @SuppressWarnings("DataFlowIssue")
                final FirmwareUpdater firmwareUpdater = (FirmwareUpdater) owner;
                if (firmwareUpdater.beamMode) {
                    firmwareUpdater.waitingReply = false;
                    firmwareUpdater.cancelTimeout();
                    firmwareUpdater.mainHandler.postDelayed(firmwareUpdater.timeoutRunnable, 30000);
                    // The reply's first four bytes, read little-endian, form the acknowledgement
                    // word, so bytes 00 00 40 C0 read as 0xC0400000. A reply shorter than four
                    // bytes gives 0, which fails the erase and wake checks and ends in onTimeout.
                    int flashAddr;
                    if(data.length < 4){
                        flashAddr = 0x00;
                    } else {
                        flashAddr = ByteBuffer.wrap(data, 0, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
                    }
                    String.format(Locale.US, "%08x", flashAddr);
                    // Each state accepts one exact word; any other word is logged and handed to
                    // onTimeout.
                    switch (firmwareUpdater.binState) {
                        case ERASE_BIN -> {
                            if (flashAddr == 0xC0400000) {
                                firmwareUpdater.sendNextBlock();
                            } else {
                                Log.e("f", "AIO erase failed, ack:" + String.format(Locale.US, "%08x", flashAddr));
                                firmwareUpdater.onTimeout();
                            }
                        }
                        case WAKE_PS -> {
                            // On the wake acknowledgement the state moves to ERASE_BIN before the
                            // erase frame goes out, so the next reply is checked against the erase
                            // word. The frame carries command 0x2000 and three little-endian ints,
                            // the last being firmwareLength.
                            if (flashAddr == 0x57414B45) {
                                firmwareUpdater.binState = BinState.ERASE_BIN;
                                firmwareUpdater.waitingReply = true;
                                firmwareUpdater.connection.send(ProtocolUtils.buildFrame(
                                        0x2000,
                                        FirmwareUpdater.toLittleEndianBytes(new int[]{0x10000002, 0x400000, firmwareUpdater.firmwareLength})
                                ));
                            } else {
                                Log.e("f", "AIO wake PS failed, ack:" + String.format(Locale.US, "%08x", flashAddr));
                                firmwareUpdater.onTimeout();
                            }
                        }
                        case WRITE_BIN -> {
                            // The expected word is the block's writeAddress offset by 0x40000000;
                            // for example, writeAddress 0x1000 expects 0x40001000, and the int sum
                            // wraps on overflow.
                            final int aioDataAckCode = firmwareUpdater.writeAddress + 0x40000000;
                            if (flashAddr == aioDataAckCode) {
                                firmwareUpdater.blockIndex++;
                                // Progress is the share of acknowledged blocks, truncated and
                                // capped at 100, so 3 of 8 blocks gives 37. Events are posted only
                                // when the percentage rises above lastPercent, so each value is
                                // reported at most once.
                                int currProgress = (int) Math.min(100, firmwareUpdater.blockIndex * 100.0 / firmwareUpdater.totalBlocks);
                                if (currProgress > firmwareUpdater.lastPercent) {
                                    firmwareUpdater.lastPercent = currProgress;
                                    if (currProgress == 0) {
                                        EventBus.getDefault().post(new MessageEvent(8003, currProgress));
                                    }
                                    EventBus.getDefault().post(new MessageEvent(8001, currProgress));
                                }
                                // Block 0 goes last: after the highest index, currentBlock wraps
                                // to 0 and that block is sent, and the acknowledgement received
                                // while currentBlock is 0 completes the update.
                                if(firmwareUpdater.currentBlock == 0){
                                    firmwareUpdater.completeUpdate();
                                }else if (firmwareUpdater.currentBlock >= firmwareUpdater.totalBlocks - 1){
                                    //循环写入
                                    firmwareUpdater.currentBlock = 0;
                                    firmwareUpdater.sendNextBlock();
                                } else {
                                    firmwareUpdater.currentBlock ++;
                                    firmwareUpdater.sendNextBlock();
                                }
                            } else {
                                Log.e("f", "AIO write failed, flashAddr:" + String.format("0x%02X", firmwareUpdater.writeAddress) + ", ack:" + String.format(Locale.US, "%08x", flashAddr));
                                firmwareUpdater.onTimeout();
                            }
                        }
                    }
                } else {
                    // Outside beam mode, any data counts as a heartbeat.
                    onHeartbeat(client);
                }
            }
        }
    }
}
